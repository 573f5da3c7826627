/*
 * Exercises the NFC tag register form for serial 5555; setUp signs in with NFC on and starts the
 * form with an empty TagData. After the form is filled and Phone.save confirms it, the form waits
 * for a tag. Touching a formatable 496-byte tag with the same id leads to the success dialog, and
 * the equipment and answers reach the backend. Further tests cover recycled attribute rows,
 * empty-field errors, the tag limit, a due date kept across a product change and rotation, and
 * each tag-write error.
 */
package br.com.prineno.mobcheck.tag;

import static br.com.prineno.mobcheck.tag.Phone.dialogText;
import static device.NfcTagStandIn.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import backend.Backend;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;
import device.NfcTagStandIn;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class TagRegisterActivityTest {

    private Backend backend;
    private TagRegisterActivity form;

    @Before
    public void setUp() {
        backend = Phone.signIn(true);
        form = Phone.start(TagRegisterActivity.class, TagData.empty(5555L), null);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Resolves a string resource through the form, for comparing against the dialog and field
     * errors.
     */
    private String message(int id) {
        return form.getString(id);
    }

    @Test
    public void aNewTagIsWrittenItsEquipmentSentAndASearchFindsIt() {
        Phone.fill(form, 1L, "Sala 3", "44", true, "Recepção", "Térreo");
        Phone.save(form);
        // A blank formatable tag with the form's own serial and 496 bytes must take the write, so
        // touch is expected to return true.
        NfcTagStandIn tag = NfcTagStandIn.formatable(id(5555), 496);
        assertTrue(tag.touch(form));

        assertEquals(message(R.string.tag_register_success_message), dialogText(R.id.dialog_message));
        assertEquals("Sala 3", backend.row("equipments", "tagSerialNumber", 5555).get("extraLabel").getAsString());
        assertEquals(Arrays.asList("Recepção", "Térreo"), Phone.answers(backend, 5555));
        Phone.click(R.id.dialog_button_done);
        TagDetailsActivity details = (TagDetailsActivity) Host.next();
        assertEquals(TagDetailPage.INSPECTION, details.getIntent().getSerializableExtra(TagDetailPage.class.getName()));

        // Holding that same tag to the search screen reads back the record the form wrote: label
        // "Sala 3" and code 44.
        TagData found = (TagData) Phone.search(tag).getIntent().getSerializableExtra(TagData.class.getName());
        assertEquals("Sala 3", found.getExtraLabel());
        assertEquals(Integer.valueOf(44), found.getExtraCode());
    }

    @Test
    public void aRecycledAttributeRowShowsItsOwnAttribute() {
        Phone.fill(form, 1L, "Sala 3", "44", true);
        // Asks the adapter for position 1 while handing it row 0's view. The hint must be "Andar",
        // position 1's attribute, not what row 0 showed.
        View row = TagDetailsUser.recycled(form.getWindow().getDecorView(), android.R.id.list, 0, 1);
        assertEquals("Andar", ((TextView) row.findViewById(R.id.inspection_type_answer_text)).getHint().toString());
    }

    @Test
    public void emptyFieldsShowTheirErrorsAndNoTagsLeftShowsTheLimit() {
        // Empty label and code with no due date make save set three field errors; no settle is
        // needed before reading them.
        Phone.fill(form, 1L, "", "", false);
        form.findViewById(R.id.button_save).performClick();
        assertEquals(message(R.string.field_non_empty), ((TextView) form.findViewById(R.id.edit_txt_epi_tag_extra_label)).getError());
        assertEquals(message(R.string.field_non_empty), ((TextView) form.findViewById(R.id.edit_txt_epi_tag_extra_code)).getError());
        assertEquals(message(R.string.pick_date), ((TextView) form.findViewById(R.id.equipment_due_date_text)).getError());

        // With zero tags left, even a fully filled form only gets the limit dialog.
        AuthenticationPreferences.fromContext(form).setRemainingTags(0);
        Phone.fill(form, 1L, "Sala 3", "44", true);
        form.findViewById(R.id.button_save).performClick();
        Phone.settle();
        assertEquals(message(R.string.tag_no_remaining_limit_message), dialogText(R.id.dialog_message));
    }

    @Test
    public void aDueDatePickedBeforeAnotherProductAndATurnIsWritten() {
        // The date is picked under product 1 before product 3 replaces it, then the screen is
        // rotated. The written record must still carry 15/01/2031.
        Phone.fill(form, 1L, "Sala 3", "44", true);
        Phone.fill(form, 3L, "Sala 3", "44", false);
        form = Phone.turn(form);
        Phone.save(form);
        assertTrue(NfcTagStandIn.formatable(id(5555), 496).touch(form));

        assertEquals("15/01/2031", Phone.dueDate(backend, 5555));
    }

    @Test
    public void tagWriteErrorsShowTheirMessagesAndALostConnectionOffersToTryAgain() {
        Phone.fill(form, 2L, "Doca", "7", false, "L-1");
        Phone.save(form);
        // Tag id 6666 does not match the form's serial 5555, so the serial error shows.
        NfcTagStandIn.formatable(id(6666), 496).touch(form);
        assertEquals(message(R.string.save_epi_dialog_save_equipment_error_serial_subtitle), dialogText(R.id.dialog_message));

        // Each case saves and confirms again before its touch.
        Phone.save(form);
        // A tag with the right id whose writable flag is false brings the non-writeable message.
        NfcTagStandIn.ndef(id(5555), null, false, 496).touch(form);
        assertEquals(message(R.string.tag_non_writeable_error_message), dialogText(R.id.dialog_message));

        Phone.save(form);
        // A 100-byte tag is too small for the record, so the too-small message shows.
        NfcTagStandIn.ndef(id(5555), null, true, 100).touch(form);
        assertEquals(message(R.string.tag_too_small_error_message), dialogText(R.id.dialog_message));

        Phone.save(form);
        NfcTagStandIn tag = NfcTagStandIn.formatable(id(5555), 496);
        // Going by the asserted message, this touch cannot connect. After the dialog's done
        // button, touching the same tag again must write it and show success.
        tag.touchAndLeave(form);
        assertEquals(message(R.string.tag_cannot_connect_error_message), dialogText(R.id.dialog_message));
        Phone.click(R.id.dialog_button_done);
        assertTrue(tag.touch(form));
        assertEquals(message(R.string.tag_register_success_message), dialogText(R.id.dialog_message));
    }
}
