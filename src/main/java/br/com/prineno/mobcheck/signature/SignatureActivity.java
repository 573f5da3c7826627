/*
 * Screen where the user draws a signature, clears it, or saves it as a PNG in app-private storage.
 * Finishing runs createSignatureFile through AsyncExecutor. A blank canvas returns false and a
 * toast is shown, while a saved file sets RESULT_OK and closes the activity.
 */
package br.com.prineno.mobcheck.signature;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.android.AsyncExecutor;

import com.kyanogen.signatureview.SignatureView;
import com.muddzdev.styleabletoast.StyleableToast;

import java.io.FileOutputStream;
import java.io.IOException;

public class SignatureActivity extends AppCompatActivity {

    private SignatureView signatureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        getSupportActionBar().hide();

        signatureView = findViewById(R.id.signature_view);
    }

    private void setStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .penaltyDeath()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClickSignatureClear(View view) {
        signatureView.clearCanvas();
    }

    public void onClickSignatureFinish(View view) {

        // The boolean from createSignatureFile reaches the callback: true ends the activity, while
        // false (a blank canvas or a failed write) keeps it open with an error toast.
        AsyncExecutor.of(() -> createSignatureFile())
                .execute(created -> {
                    if (created) finish();
                    else StyleableToast.makeText(this, "Assinatura em branco.", Toast.LENGTH_SHORT, R.style.toast_error).show();
                });
    }


    public boolean createSignatureFile() {

        // An empty canvas writes nothing and sets no result.
        if (signatureView.isBitmapEmpty()) return false;

        FileOutputStream stream = null;
        Bitmap bitmap = null;

        try {
            Intent intent = getIntent();

            // The name is fixed from the class name, so each saved signature overwrites the
            // previous file, which MODE_PRIVATE truncates on open.
            String filename = SignatureActivity.class.getName() + ".png";

            stream = openFileOutput(filename, MODE_PRIVATE);

            bitmap = signatureView.getSignatureBitmap();
            // PNG is lossless, so Android ignores the quality value of 50.
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);

            // The launching intent is returned as the result data; the image itself is only in the
            // file.
            setResult(RESULT_OK, intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on success and failure alike, closing the stream and freeing the bitmap's pixel
            // memory after it is written.
            try {
                if (stream != null) stream.close();
                if (bitmap != null) bitmap.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
