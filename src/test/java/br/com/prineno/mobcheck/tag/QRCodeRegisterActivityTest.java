/*
 * Exercises the QR code register form for a new code with serial 8888. Each test signs in with NFC
 * off, sets up the phone camera and starts the form with an empty TagData and no technology
 * status. Saving sends the equipment and the type's answers to the backend at once and shows a
 * success dialog. Its done button opens the tag's details on the inspection page. Without a
 * network the offline success message shows instead. Other tests cover a due date kept across a
 * product change and a rotation, and the zero-tag limit.
 */
package br.com.prineno.mobcheck.tag;

import static br.com.prineno.mobcheck.tag.Phone.dialogText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import backend.Backend;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.TechnologyStatus;
import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;
import br.com.prineno.mobcheck.qrcode.QRCodeRegisterActivity;
import device.QrCameraStandIn;
import host.Host;
import host.Network;

@RunWith(RobolectricTestRunner.class)
public class QRCodeRegisterActivityTest {

    private Backend backend;
    private QRCodeRegisterActivity form;

    @Before
    public void setUp() {
        backend = Phone.signIn(false);
        QrCameraStandIn.phoneCamera();
        form = Phone.start(QRCodeRegisterActivity.class, TagData.empty(8888L), null);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Unlike Phone.save this confirms no dialog: it clicks save and lets frames run, and the tests
     * then read the result dialog straight away.
     */
    private void save() {
        form.findViewById(R.id.button_save).performClick();
        Phone.settle();
    }

    @Test
    public void aNewCodeIsSentAtOnceItsDetailsOpenAndASearchFindsIt() {
        // Product 2, label "Doca 2", code 5, no due date and a single attribute answer, "L-42".
        Phone.fill(form, 2L, "Doca 2", "5", false, "L-42");
        save();

        assertEquals(form.getString(R.string.tag_register_success_message), dialogText(R.id.dialog_message));
        assertEquals("Doca 2", backend.row("equipments", "tagSerialNumber", 8888).get("extraLabel").getAsString());
        assertEquals(Collections.singletonList("L-42"), Phone.answers(backend, 8888));
        Phone.click(R.id.dialog_button_done);
        TagDetailsActivity details = (TagDetailsActivity) Host.next();
        // The details must open on the inspection page and know they were reached by QR code.
        assertEquals(TagDetailPage.INSPECTION, details.getIntent().getSerializableExtra(TagDetailPage.class.getName()));
        assertEquals(TechnologyStatus.QR_CODE, details.getIntent().getSerializableExtra(TechnologyStatus.class.getName()));

        // The camera permission is granted up front, so no prompt stands between the QR button and
        // the scanned code.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA);
        TagSearchingActivity search = Host.start(new Intent(Host.app(), TagSearchingActivity.class));
        search.findViewById(R.id.menu_qrcode).performClick();
        // The scanned text joins the QR prefix to serial 8888, so the search must find the record
        // just saved with product 2.
        QrCameraStandIn.show(search, "QRCodeMOBCheck#8888");
        TagData found = (TagData) Host.next().getIntent().getSerializableExtra(TagData.class.getName());
        assertEquals("Doca 2", found.getExtraLabel());
        assertEquals(Long.valueOf(2), found.getProductId());
    }

    @Test
    public void withoutTheBackendTheDetailsOpenAfterTheOfflineMessage() {
        // With no backend to reach, saving still succeeds but shows the offline message.
        Network.use(null);
        Phone.fill(form, 2L, "Doca 2", "5", false, "L-42");
        save();

        assertEquals(form.getString(R.string.tag_register_success_without_net_message), dialogText(R.id.dialog_message));
        Phone.click(R.id.dialog_button_done);
        assertEquals(TagDetailsActivity.class.getName(), Host.next().getComponentName().getClassName());
    }

    @Test
    public void aDueDatePickedBeforeAnotherProductAndATurnIsSaved() {
        // The date is picked under product 1, and product 3 is then chosen without one. After the
        // rotation, the saved due date must still be the one fill picks.
        Phone.fill(form, 1L, "Sala 3", "44", true);
        Phone.fill(form, 3L, "Sala 3", "44", false);
        form = Phone.turn(form);
        save();

        assertEquals(form.getString(R.string.tag_register_success_message), dialogText(R.id.dialog_message));
        // Fill picks year 2031, month 0 and day 15, which the backend returns as 15/01/2031.
        assertEquals("15/01/2031", Phone.dueDate(backend, 8888));
    }

    @Test
    public void withNoTagsLeftOnlyAnExclusiveProductIsSaved() {
        // With zero tags left, product 1 is refused with the limit message, while product 2 still
        // saves on the same form.
        AuthenticationPreferences.fromContext(form).setRemainingTags(0);
        Phone.fill(form, 1L, "Sala 3", "44", true);
        save();
        assertEquals(form.getString(R.string.tag_no_remaining_limit_message), dialogText(R.id.dialog_message));

        Phone.fill(form, 2L, "Doca 2", "5", false);
        save();
        assertEquals(form.getString(R.string.tag_register_success_message), dialogText(R.id.dialog_message));
    }
}
