/*
 * Robolectric tests that run an inspection of equipment 1001 on the tag details screen after it
 * was opened by NFC, then check what reaches the tag and the backend. Each test gets a fresh
 * backend, turns phone NFC on and pauses the shadow choreographer, and stops the backend
 * afterwards. The tests answer both questions, tap Done, and touch a tag to the activity. They
 * then read back the tag payload, the dialog title and the backend's inspection rows.
 */
package br.com.prineno.mobcheck.inspection;

import static br.com.prineno.mobcheck.tag.TagDetailsUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.nfc.NfcTag;
import br.com.prineno.mobcheck.tag.TagData;
import br.com.prineno.mobcheck.tag.TagDetailPage;
import br.com.prineno.mobcheck.tag.TagDetailsActivity;
import br.com.prineno.mobcheck.tag.TagPayload;
import device.NfcTagStandIn;

@RunWith(RobolectricTestRunner.class)
public class TagInspectionNfcTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = backend();
        NfcTagStandIn.phoneNfc(true);
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** A tag with that id holding what tag 1001's last inspection wrote. */
    private static NfcTagStandIn tag(long id, boolean writable, int capacity) {
        // Every tag built here carries the same payload for serial 1001, whatever its id. A tag
        // with id 1002 therefore holds another equipment's data, which the write-error test uses
        // to get the serial error.
        byte[] payload = TagPayload.ofTagData(TagData.of(1001L, 1L, "1", "Corredor A", 12, 1, 1893456000000L, 1700000000000L, true)).getPayload();
        // writable and capacity go straight to the NDEF tag. The error test pairs false with 496
        // and true with 137 to get the non-writable and too-small errors, while true with 496 is
        // written.
        return NfcTagStandIn.ndef(NfcTagStandIn.id(id), NfcTagStandIn.external(NfcTag.MOB_CHECK_DOMAIN, NfcTag.TAG_DATA_UNIT_TYPE, payload), writable, capacity);
    }

    private static View answerAll(TagDetailsActivity details) {
        // Row 0 gets Yes and row 1 gets text, which fills the page. The Done button is returned
        // untapped so each caller decides when to tap it.
        View page = page(details, TagDetailPage.INSPECTION, TagInspectionFragment.class);
        tap(row(page, R.id.question_answer_list, 0), R.id.inspection_answer_yes);
        type(row(page, R.id.question_answer_list, 1), R.id.inspection_answer_text, "Ok");
        return page.findViewById(R.id.inspection_button_done);
    }

    private static boolean nfcDialogShown() {
        // The progress bar id tells the NFC wait dialog apart from the result dialogs, which share
        // the latest-dialog slot.
        return ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.nfc_progress_bar) != null;
    }

    @Test
    public void aSignedNfcInspectionIsWrittenToTheTagThenStored() {
        signIn(backend);
        NfcTagStandIn tag = tag(1001, true, 496);
        // The same tag object is written later, so its payload can be read back after the touch.
        TagDetailsActivity details = openByNfc(search(), tag);
        tap(answerAll(details));
        sign(details);
        assertTrue(nfcDialogShown());

        assertTrue(tag.touch(details));

        // The tag's payload is decoded again to show the new inspection replaced the old one. All
        // answers are Yes because row 0 got Yes, and the date falls within the last 60,000 ms.
        TagData written = TagData.ofTagPayload(1001L, TagPayload.of(tag.payload()));
        assertTrue(written.getAllInspectionAnswersYes());
        assertTrue(System.currentTimeMillis() - written.getInspectionDateInMillis() < 60_000);
        assertNotNull(backend.lastInspection(1, 1001).get("signatureBytes"));
        assertEquals(details.getString(R.string.tag_inspection_success_title), dialogTitle());
    }

    @Test
    public void tagWriteErrorsAreShownAndTheInspectionWaitsForASuccessfulWrite() {
        // With config row 1 set to "0" this test never signs. Tapping Done leads straight to the
        // tag touch, unlike the first test.
        backend.row("configSystem", "id", 1).addProperty("configValue", "0");
        signIn(backend);
        NfcTagStandIn tag = tag(1001, true, 496);
        TagDetailsActivity details = openByNfc(search(), tag);
        View done = answerAll(details);
        // Each pair holds a tag that must fail and the dialog title it must produce: wrong serial,
        // read-only, and too small for the payload.
        Object[][] errors = {{tag(1002, true, 496), R.string.save_epi_dialog_save_equipment_error_serial_title},
                {tag(1001, false, 496), R.string.tag_non_writeable_error_title}, {tag(1001, true, 137), R.string.tag_too_small_error_title}};
        for (Object[] error : errors) {
            tap(done);
            assertTrue(((NfcTagStandIn) error[0]).touch(details));
            assertEquals(details.getString((int) error[1]), dialogTitle());
            // Dismissing each error dialog lets the next iteration tap Done again on the same
            // page.
            tapDialog(R.id.dialog_button_done);
        }
        tap(done);
        // The tag leaves before the write ends, which gives the cannot-connect error instead of a
        // completed write.
        assertTrue(tag.touchAndLeave(details));
        assertEquals(details.getString(R.string.tag_cannot_connect_error_title), dialogTitle());
        tapDialog(R.id.dialog_button_done);
        // The row count is unchanged by all four failed writes; it rises to 2 only after the good
        // touch below.
        assertEquals(1, backend.rows("inspections").size());

        // With no new tap on Done the wait dialog is back, so the inspection is still pending a
        // write.
        assertTrue(nfcDialogShown());
        assertTrue(tag.touch(details));
        assertEquals(2, backend.rows("inspections").size());
    }
}
