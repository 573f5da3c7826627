/*
 * Drives TagSearchingActivity with NfcTagStandIn tags and checks where each kind of tag leads. A
 * tag can open its equipment's detail page, offer registration, show an error dialog, or in
 * replace mode open the replacement screen. setUp signs in and opens the search screen. Each test
 * touches tags on that screen and reads either the dialog text or the next started activity from
 * Host. EXTINGUISHER is the payload for tag 1001 and is reused by TagUpdateActivityTest.
 */
package br.com.prineno.mobcheck.tag;

import static br.com.prineno.mobcheck.tag.Phone.dialogText;
import static br.com.prineno.mobcheck.tag.Phone.tag;
import static br.com.prineno.mobcheck.tag.Phone.text;
import static device.NfcTagStandIn.external;
import static device.NfcTagStandIn.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.nfc.NfcTag;
import br.com.prineno.mobcheck.tag.fragments.TagDetailFragment;
import device.NfcTagStandIn;
import host.Host;
import host.Network;

@RunWith(RobolectricTestRunner.class)
public class TagSearchByNfcTest {

    /**
     * Shared payload for tag 1001; the detail page test expects its two timestamps to show with
     * the years 2030 and 2023.
     */
    static final TagData EXTINGUISHER = TagData.of(1001L, 1L, "1", "Corredor A", 12, 1, 1893456000000L, 1700000000000L, true);

    private Backend backend;
    private TagSearchingActivity search;

    @Before
    public void setUp() {
        backend = Phone.signIn(true);
        search = Host.start(new Intent(Host.app(), TagSearchingActivity.class));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aTagOfTheCompanyOpensItsEquipmentPage() {
        // Covered by another screen and shown again, as Android pauses and resumes it.
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(search), "controller");
        // The Robolectric controller is read from the shadow's field so the screen can be paused:
        // while paused it must ignore the tag, so touch reports false, and after resume the same
        // tag is accepted.
        screen.pause();
        assertFalse(tag(1001, EXTINGUISHER).touch(search));
        screen.resume();
        assertTrue(tag(1001, EXTINGUISHER).touch(search));

        // The next activity goes through Phone.shown before its fragments are read, and the fields
        // come from the TagDetailFragment found by type among the manager's fragments.
        TagDetailsActivity details = (TagDetailsActivity) Phone.shown(Host.next());
        View page = details.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof TagDetailFragment).findFirst().get().getView();
        assertEquals("1001", text(page, R.id.serial_number));
        assertEquals("Corredor A", text(page, R.id.tag_extra_label_value));
        assertEquals("12", text(page, R.id.tag_extra_code_value));
        assertEquals("Extintor PQS 4kg", text(page, R.id.product_name_text));
        assertNotNull(((ImageView) page.findViewById(R.id.product_image)).getDrawable());
        // Only the year is checked for the due date and last inspection, matching the timestamps
        // in EXTINGUISHER.
        assertTrue(text(page, R.id.tag_duedate_month_year).contains("2030"));
        assertTrue(text(page, R.id.tag_lastinspection_month_year).contains("2023"));
    }

    @Test
    public void anEmptyTagOffersRegistrationAndDecliningReadsAgain() {
        // A formatable tag with no content asks whether to register serial 5555.
        NfcTagStandIn blank = NfcTagStandIn.formatable(id(5555), 496);
        blank.touch(search);
        assertEquals(search.getString(R.string.register_new_equipment_question, 5555L), dialogText(R.id.dialog_message));
        // Cancelling the question must start no screen.
        ShadowDialog.getLatestDialog().cancel();
        Phone.settle();
        assertNull(Host.next());

        // Touching again still works after the cancel, and confirming opens a screen showing 5555
        // as its serial.
        assertTrue(blank.touch(search));
        Phone.click(R.id.dialog_button_done);
        assertEquals("5555", text(Host.next(), R.id.serial_number));
    }

    @Test
    public void unreadableContentAndStatusesZeroAndMinusOneShowTheirDialogs() {
        // A payload of the app's external type whose bytes don't parse gives the invalid content
        // dialog rather than a crash or a search.
        NfcTagStandIn.ndef(id(1001), external(NfcTag.MOB_CHECK_DOMAIN, NfcTag.TAG_DATA_UNIT_TYPE, new byte[20]), true, 496).touch(search);
        assertEquals(search.getString(R.string.tag_invalid_content_message), dialogText(R.id.dialog_message));

        // Tag 1003 is answered with the disabled dialog, tag 2001 with the unauthorized dialog
        // naming its serial, and neither starts a screen.
        tag(1003, TagData.of(1003L, 3L, "1", "Garagem", 3, null, null, null, null)).touch(search);
        assertEquals(search.getString(R.string.error_tag_disable_message), dialogText(R.id.dialog_message));

        tag(2001, TagData.of(2001L, 1L, "2", "Portaria", 1, null, null, null, null)).touch(search);
        assertEquals(search.getString(R.string.error_tag_unauthorized_message, "2001"), dialogText(R.id.dialog_message));
        assertNull(Host.next());
    }

    @Test
    public void offlineThePayloadsCompanyDecides() {
        // Offline no backend answers, so the payload alone decides: tag 2001 is still refused and
        // tag 1001 still opens its details.
        Network.use(null);

        tag(2001, TagData.of(2001L, 1L, "2", "Portaria", 1, null, null, null, null)).touch(search);
        assertEquals(search.getString(R.string.error_tag_unauthorized_message, "2001"), dialogText(R.id.dialog_message));

        tag(1001, EXTINGUISHER).touch(search);
        assertTrue(Host.next() instanceof TagDetailsActivity);
    }

    @Test
    public void inReplaceModeOnlyAnEmptyUnknownTagOpensTheReplacement() {
        // Switches the screen into replace mode before any tag is touched.
        search.findViewById(R.id.layout_menu_replace_tag).performClick();

        // A tag that already has content is refused, and so is an empty tag whose serial 1001 is
        // already in use; neither starts a screen.
        tag(1001, EXTINGUISHER).touch(search);
        assertEquals(search.getString(R.string.replace_tag_content_exists, 1001L), dialogText(R.id.dialog_message));
        NfcTagStandIn.formatable(id(1001), 496).touch(search);
        assertEquals(search.getString(R.string.error_tag_replace_exists, 1001L), dialogText(R.id.dialog_message));
        assertNull(Host.next());

        // Only an empty tag with an unused serial, 7777, opens TagReplaceActivity.
        NfcTagStandIn.formatable(id(7777), 496).touch(search);
        TagReplaceActivity replace = (TagReplaceActivity) Host.next();
        assertEquals("7777", text(replace, R.id.serial_number));
    }

    @Test
    public void withoutNfcOrWithNfcOffTheScreenSaysSo() {
        // Each NFC state is checked on a new TagSearchingActivity started after the change: NFC
        // switched off gives the disabled texts, and no NFC hardware gives the missing texts.
        NfcTagStandIn.phoneNfc(false);
        TagSearchingActivity off = Host.start(new Intent(Host.app(), TagSearchingActivity.class));
        assertEquals(search.getString(R.string.disabled_nfc_title), text(off, R.id.search_title));
        assertEquals(search.getString(R.string.disabled_nfc_message), text(off, R.id.search_subtitle));

        ShadowNfcAdapter.setNfcHardwareExists(false);
        TagSearchingActivity none = Host.start(new Intent(Host.app(), TagSearchingActivity.class));
        assertEquals(search.getString(R.string.missing_nfc_title), text(none, R.id.search_title));
        assertEquals(search.getString(R.string.missing_nfc_message), text(none, R.id.search_subtitle));
    }
}
