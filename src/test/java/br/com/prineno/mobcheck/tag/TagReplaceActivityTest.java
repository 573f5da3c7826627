/*
 * Runs TagReplaceActivity end to end against the Backend returned by Phone.signIn. Each test
 * expects equipment 100 to end up on serial 7777 with its type's attribute answers. Every test
 * builds the screen through replace(), which starts it for an empty tag 7777 and fills the form.
 * The tests then save by NFC, by QR code, after a screen turn, or with the network off. An NFC
 * save reaches the backend only once a tag is touched, while a QR code save is checked right after
 * the click is settled.
 */
package br.com.prineno.mobcheck.tag;

import static br.com.prineno.mobcheck.tag.Phone.dialogText;
import static device.NfcTagStandIn.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import backend.Backend;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.TechnologyStatus;
import br.com.prineno.mobcheck.equipment.replace.EquipmentReplaceService;
import device.NfcTagStandIn;
import host.Host;
import host.Network;

@RunWith(RobolectricTestRunner.class)
public class TagReplaceActivityTest {

    private Backend backend;

    @Before
    public void setUp() {
        // Each test gets its own backend, which tearDown stops after the test.
        backend = Phone.signIn(true);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The extinguisher of tag 1001 (equipment 100) moves to tag 7777, with answers to its type's attributes. */
    private TagReplaceActivity replace(TechnologyStatus status) {
        TagReplaceActivity replace = Phone.start(TagReplaceActivity.class, TagData.empty(7777L), status);
        Phone.fill(replace, 1L, "Corredor A", "12", true, "Hall", "2º");
        return replace;
    }

    private void assertMovedWithItsAnswers() {
        // The row is looked up by its new serial and must still carry id 100, so a save that
        // created another equipment would fail here.
        assertEquals(100, backend.row("equipments", "tagSerialNumber", 7777).get("id").getAsLong());
        assertEquals(Arrays.asList("Hall", "2º"), Phone.answers(backend, 7777));
    }

    @Test
    public void anNfcReplaceWritesTheNewTagPostsItAndASearchFindsIt() {
        TagReplaceActivity replace = replace(TechnologyStatus.NFC);
        // Saving by NFC is not enough: the data is written and posted only when a formatable tag
        // with serial 7777 touches the screen, and the test requires touch to report true.
        Phone.save(replace);
        NfcTagStandIn tag = NfcTagStandIn.formatable(id(7777), 496);
        assertTrue(tag.touch(replace));

        assertEquals(replace.getString(R.string.tag_replace_success_message), dialogText(R.id.dialog_message));
        assertMovedWithItsAnswers();
        Phone.click(R.id.dialog_button_done);
        assertTrue(replace.isFinishing());

        // A later search with the same tag must open a screen whose TagData carries the label
        // typed in replace().
        TagData found = (TagData) Phone.search(tag).getIntent().getSerializableExtra(TagData.class.getName());
        assertEquals("Corredor A", found.getExtraLabel());
    }

    @Test
    public void aQrCodeReplaceIsPostedAtOnce() {
        replace(TechnologyStatus.QR_CODE).findViewById(R.id.button_save).performClick();
        Phone.settle();

        assertEquals(Host.app().getString(R.string.tag_replace_success_message), dialogText(R.id.dialog_message));
        assertMovedWithItsAnswers();
    }

    @Test
    public void aDueDatePickedBeforeAnotherProductAndATurnIsPosted() {
        TagReplaceActivity replace = replace(TechnologyStatus.QR_CODE);
        // Refills with product 3 and turns the screen before saving, so the due date picked
        // earlier must survive both the product change and the recreation to reach the backend as
        // 15/01/2031.
        Phone.fill(replace, 3L, "Corredor A", "12", false);
        Phone.turn(replace).findViewById(R.id.button_save).performClick();
        Phone.settle();

        assertEquals("15/01/2031", Phone.dueDate(backend, 7777));
    }

    @Test
    public void withoutNetworkTheReplaceIsStoredAndItsServiceSendsItLater() {
        // With no backend on the network the save is kept on the phone: the without-net dialog
        // shows and no row has serial 7777 yet.
        Network.use(null);
        replace(TechnologyStatus.QR_CODE).findViewById(R.id.button_save).performClick();
        Phone.settle();
        assertEquals(Host.app().getString(R.string.tag_register_success_without_net_message), dialogText(R.id.dialog_message));
        assertNull(backend.row("equipments", "tagSerialNumber", 7777));

        // Once the backend is reachable again, running EquipmentReplaceService must send the
        // stored replace and reach the same end state as an online save.
        Network.use(backend);
        Host.runService(new Intent(Host.app(), EquipmentReplaceService.class));
        assertMovedWithItsAnswers();
    }
}
