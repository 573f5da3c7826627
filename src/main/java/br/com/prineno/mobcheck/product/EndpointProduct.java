/*
 * Immutable product record as received from the server. Lombok generates its getters, equality and
 * the static of factory, and the image arrives as base64 text that calculateImageBitmap turns into
 * a bitmap on demand.
 */
package br.com.prineno.mobcheck.product;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.common.io.BaseEncoding;

import java.io.Serializable;

import lombok.Value;

@Value(staticConstructor = "of")
public class EndpointProduct implements Serializable {

	private static final long serialVersionUID = 4336149836788786731L;

	Long productId;

	Long inspectionTypeId;

	String sku;

	String name;

	String shortDescription;

	String imageBase64;

	Long updateDateInMillis;

	boolean enabled;

    boolean isDueDate;

    boolean isDvExclusive;

	public Bitmap calculateImageBitmap() {

		if (imageBase64 == null) {
            return null;
        }

        // Guava's decoder throws IllegalArgumentException on text that is not valid base64.
        // BitmapFactory returns null when the decoded bytes are not a readable image.
        byte[] decodedImage = BaseEncoding.base64().decode(imageBase64);

        return BitmapFactory.decodeByteArray(decodedImage, 0, decodedImage.length);
	}
}
