/*
 * Tests TagUpdateActivity with both technologies, against a backend from Phone.signIn. The NFC
 * test reaches the editor as a user does, from a tag search through the detail page's edit button.
 * It then follows the changed label onto the tag, the backend row, the result intent and a later
 * search. The QR code tests start the editor directly and expect it to post on save. returned()
 * reads the TagData that the finished editor hands back.
 */
package br.com.prineno.mobcheck.tag;

import static br.com.prineno.mobcheck.tag.Phone.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.TechnologyStatus;
import br.com.prineno.mobcheck.tag.fragments.TagDetailFragment;
import device.NfcTagStandIn;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class TagUpdateActivityTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = Phone.signIn(true);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static TagData returned(TagUpdateActivity update) {
        assertTrue(update.isFinishing());
        // The Robolectric shadow keeps the intent the editor gave to setResult.
        return (TagData) shadowOf(update).getResultIntent().getSerializableExtra(TagData.class.getName());
    }

    @Test
    public void anNfcUpdateRewritesTheTagUploadsItAndReturnsTheData() {
        NfcTagStandIn tag = Phone.tag(1001, TagSearchByNfcTest.EXTINGUISHER);
        TagDetailsActivity details = (TagDetailsActivity) Phone.search(tag);
        details.getSupportFragmentManager().getFragments().stream().filter(page -> page instanceof TagDetailFragment)
                .findFirst().get().getView().findViewById(R.id.button_edit).performClick();
        // The edit intent is only peeked, leaving it for Host.next, and is kept to hand the
        // editor's result back to the details screen later.
        Intent edit = shadowOf(Host.app()).peekNextStartedActivity();
        TagUpdateActivity update = Phone.shown((TagUpdateActivity) Host.next());
        ((TextView) update.findViewById(R.id.edit_txt_epi_tag_extra_label)).setText("Corredor B");
        update.findViewById(R.id.button_save).performClick();
        // As with a replace, the NFC save is written and uploaded only once the tag is touched.
        assertTrue(tag.touch(update));

        assertEquals(update.getString(R.string.tag_update_success_message), dialogText(R.id.dialog_message));
        // The new label must be on the tag itself as well as in the backend row.
        assertEquals("Corredor B", Phone.read(tag, 1001).getExtraLabel());
        assertEquals("Corredor B", backend.row("equipments", "tagSerialNumber", 1001).get("extraLabel").getAsString());
        Phone.click(R.id.dialog_button_done);
        assertEquals("Corredor B", returned(update).getExtraLabel());
        // Delivering the editor's result to the details screen must make it finish.
        shadowOf(details).receiveResult(edit, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        assertTrue(details.isFinishing());

        // A new search with the same tag must now find the edited label.
        TagData found = (TagData) Phone.search(tag).getIntent().getSerializableExtra(TagData.class.getName());
        assertEquals("Corredor B", found.getExtraLabel());
    }

    @Test
    public void aQrCodeUpdateChecksItsFieldsAndIsUploadedAtOnce() {
        TagUpdateActivity update = Phone.start(TagUpdateActivity.class,
                TagData.of(1001L, 1L, null, "Corredor A", 12, null, 1893456000000L, null, null), TechnologyStatus.QR_CODE);
        TextView code = update.findViewById(R.id.edit_txt_epi_tag_extra_code);
        // An empty extra code blocks the save and puts the field_non_empty error on that field.
        code.setText("");
        update.findViewById(R.id.button_save).performClick();
        assertEquals(update.getString(R.string.field_non_empty), code.getError());

        // With 13 the save goes through, and both the backend row and the returned TagData hold 13
        // as a number.
        code.setText("13");
        update.findViewById(R.id.button_save).performClick();
        Phone.settle();
        assertEquals(update.getString(R.string.tag_update_success_message), dialogText(R.id.dialog_message));
        assertEquals(13, backend.row("equipments", "tagSerialNumber", 1001).get("extraCode").getAsInt());
        Phone.click(R.id.dialog_button_done);
        assertEquals(Integer.valueOf(13), returned(update).getExtraCode());
    }

    @Test
    public void aDueDatePickedBeforeATurnIsUploaded() {
        TagUpdateActivity update = Phone.start(TagUpdateActivity.class,
                TagData.of(1001L, 1L, null, "Corredor A", 12, null, 1893456000000L, null, null), TechnologyStatus.QR_CODE);
        // Picks a due date and turns the screen before saving; the date must survive the
        // recreation to be uploaded as 15/01/2031.
        Phone.fill(update, 1L, "Corredor A", "12", true);
        Phone.turn(update).findViewById(R.id.button_save).performClick();
        Phone.settle();

        assertEquals("15/01/2031", Phone.dueDate(backend, 1001));
    }
}
