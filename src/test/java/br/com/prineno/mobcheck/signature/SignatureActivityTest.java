/*
 * Drives the signature screen reached by finishing a tag's inspection and checks how Finish
 * responds. A blank canvas, and one drawn on and then cleared, both bring the blank-signature
 * toast and keep the screen open. A drawn signature is stored only once its PNG path can be
 * written. The test blocks that path with a directory and then removes it. Each test gets a fresh
 * backend in setUp that tearDown stops.
 */
package br.com.prineno.mobcheck.signature;

import static br.com.prineno.mobcheck.tag.TagDetailsUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.Backend;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.inspection.TagInspectionFragment;
import br.com.prineno.mobcheck.tag.TagDetailPage;
import br.com.prineno.mobcheck.tag.TagDetailsActivity;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class SignatureActivityTest {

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
    public void aBlankOrClearedSignatureIsRefusedAndADrawnOneIsSavedOnceItsFileCanBeWritten() {
        signIn(backend);
        TagDetailsActivity details = openByQr(search(), 1001);
        View page = page(details, TagDetailPage.INSPECTION, TagInspectionFragment.class);
        // Both inspection questions are answered before Done, and the signature screen Host.next
        // returns comes after that tap.
        tap(row(page, R.id.question_answer_list, 0), R.id.inspection_answer_yes);
        type(row(page, R.id.question_answer_list, 1), R.id.inspection_answer_text, "Ok");
        tap(page, R.id.inspection_button_done);
        Activity signature = Host.next();
        View canvas = signature.findViewById(R.id.signature_view);
        // The button row is the third child of the canvas's parent; the steps below use its child
        // 0 to clear and child 1 as Finish.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) canvas.getParent()).getChildAt(2);

        tap(buttons.getChildAt(1));
        assertEquals("Assinatura em branco.", ShadowToast.getTextOfLatestToast());
        stroke(canvas);
        tap(buttons.getChildAt(0));
        // Resetting the toast makes the assertion below read a toast shown after the clear, not
        // the one left by the first blank tap.
        ShadowToast.reset();
        tap(buttons.getChildAt(1));
        assertEquals("Assinatura em branco.", ShadowToast.getTextOfLatestToast());
        assertFalse(signature.isFinishing());

        // The screen writes its PNG into its files directory, named after the activity class.
        File png = new File(signature.getFilesDir(), SignatureActivity.class.getName() + ".png");
        // A directory made at that path keeps the file from being written, so Finish must leave
        // the screen open even with a stroke drawn.
        assertTrue(png.mkdirs());
        stroke(canvas);
        tap(buttons.getChildAt(1));
        assertFalse(signature.isFinishing());
        // Once the directory is gone, the next Finish ends with RESULT_OK and leaves a file that
        // BitmapFactory can decode.
        assertTrue(png.delete());
        tap(buttons.getChildAt(1));
        assertTrue(signature.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signature).getResultCode());
        assertNotNull(BitmapFactory.decodeFile(png.getPath()));
    }
}
