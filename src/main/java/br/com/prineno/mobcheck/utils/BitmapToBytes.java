/*
 * Turns a bitmap into a byte array in one call, keeping nothing between calls.
 */
package br.com.prineno.mobcheck.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import lombok.Value;

/**
 * Encodes a bitmap as PNG bytes.
 */
@Value(staticConstructor = "of")
public class BitmapToBytes {

    Context context;

    public byte[] convert(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the bytes produced.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}
