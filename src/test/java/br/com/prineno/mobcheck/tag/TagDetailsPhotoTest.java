/*
 * Follows a maintenance photo from the camera button to the backend. Tapping the button asks for
 * the camera permission, and granting it starts an image-capture intent. The bitmap handed back
 * shows on the maintenance page. Answering both questions and tapping done then sends a
 * maintenance whose photoBytes the backend stores non-empty. A capture activity is registered with
 * the package manager before sign-in, so the capture action resolves.
 */
package br.com.prineno.mobcheck.tag;

import static br.com.prineno.mobcheck.tag.TagDetailsUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import br.com.prineno.mobcheck.ActivityRequestCode;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.maintenance.TagMaintenanceFragment;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class TagDetailsPhotoTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aPhotoTakenAfterTheCameraPermissionShowsOnThePageAndIsStored() throws Exception {
        // This component, with a capture filter in the default category, gives
        // ACTION_IMAGE_CAPTURE an activity to resolve to.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.CaptureActivity");
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(camera, capture);
        signIn(backend);
        TagDetailsActivity details = openByQr(search(), 1001);
        View page = page(details, TagDetailPage.MAINTENANCE, TagMaintenanceFragment.class);

        tap(page, R.id.add_photo_maintenance);
        // The tap's first requested permission must be CAMERA; answerPermission with true grants
        // it and hands the result back.
        assertEquals(Manifest.permission.CAMERA, shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(details, true);
        Intent picture = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, picture.getAction());
        // The camera result carries a 40-wide, 30-high bitmap under the "data" extra.
        shadowOf(details).receiveResult(picture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        // Draining lets the page handle the result before the image view is read.
        Host.drain();

        ImageView photo = page.findViewById(R.id.photo_maintenance);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // The bitmap handed back is 40 by 30, so a height of 40 means the page shows it with width
        // and height swapped.
        assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight());
        tap(row(page, R.id.question_answer_list, 0), R.id.maintenance_answer_yes);
        type(row(page, R.id.question_answer_list, 1), R.id.maintenance_answer_text, "Recarga");
        tap(page, R.id.maintenance_button_done);
        // Only the first maintenance row is read; its photo bytes must not be empty.
        assertTrue(backend.rows("maintenances").get(0).getAsJsonArray("photoBytes").size() > 0);
    }
}
