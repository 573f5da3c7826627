/*
 * Covers the QR code path of TagSearchingActivity. After camera permission and a click on the QR
 * code menu, text passed to QrCameraStandIn.show is read as the QRCodeMOBCheck# marker followed by
 * a serial number. A known serial opens its details with TechnologyStatus.QR_CODE. An unknown
 * serial, or one without a product, offers registration, and any other text gives the format
 * error. In replace mode only an unknown serial opens the replacement screen.
 */
package br.com.prineno.mobcheck.tag;

import static br.com.prineno.mobcheck.tag.Phone.dialogText;
import static br.com.prineno.mobcheck.tag.Phone.text;
import static device.QrCameraStandIn.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.TechnologyStatus;
import br.com.prineno.mobcheck.qrcode.QRCodeRegisterActivity;
import device.QrCameraStandIn;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class TagSearchByQrCodeTest {

    private Backend backend;
    private TagSearchingActivity search;

    @Before
    public void setUp() {
        backend = Phone.signIn(false);
        QrCameraStandIn.phoneCamera();
        search = Host.start(new Intent(Host.app(), TagSearchingActivity.class));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void scan() {
        // Permission is granted to the app before the click so the scan starts without asking;
        // aDeniedCameraShowsItsToast clicks without this step.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA);
        search.findViewById(R.id.menu_qrcode).performClick();
    }

    @Test
    public void aCodeOfTheCompanyOpensItsEquipmentPage() {
        scan();
        // The test requires show to report true here; after the camera is denied it reports false.
        assertTrue(show(search, "QRCodeMOBCheck#1001"));

        TagDetailsActivity details = (TagDetailsActivity) Host.next();
        TagData shown = (TagData) details.getIntent().getSerializableExtra(TagData.class.getName());
        assertEquals("Corredor A", shown.getExtraLabel());
        assertEquals(TechnologyStatus.QR_CODE, details.getIntent().getSerializableExtra(TechnologyStatus.class.getName()));
    }

    @Test
    public void aCodeWithoutProductOrAnUnknownOneOffersRegistration() {
        // Removing productId from the backend row makes the known serial 1001 count as
        // unregistered.
        backend.row("equipments", "tagSerialNumber", 1001).remove("productId");
        scan();
        show(search, "QRCodeMOBCheck#1001");
        assertEquals(search.getString(R.string.register_new_equipment_question, 1001L), dialogText(R.id.dialog_message));
        ShadowDialog.getLatestDialog().cancel();

        // After the cancel the scan goes on: the unknown 8888 gets the same question, and
        // confirming opens QRCodeRegisterActivity showing 8888.
        assertTrue(show(search, "QRCodeMOBCheck#8888"));
        assertEquals(search.getString(R.string.register_new_equipment_question, 8888L), dialogText(R.id.dialog_message));
        Phone.click(R.id.dialog_button_done);
        QRCodeRegisterActivity register = (QRCodeRegisterActivity) Host.next();
        assertEquals("8888", text(register, R.id.serial_number));
    }

    @Test
    public void otherTextShowsTheFormatErrorAndScanningGoesOn() {
        scan();
        // Text without the marker gives the format error, and the next scan still works: 1003 gets
        // the disabled dialog with its serial and nothing starts.
        show(search, "https://example.org/1001");
        assertEquals(search.getString(R.string.qrcode_read_format_error_message), dialogText(R.id.dialog_message));

        assertTrue(show(search, "QRCodeMOBCheck#1003"));
        assertEquals(search.getString(R.string.error_tag_disable_message, 1003L), dialogText(R.id.dialog_message));
        assertNull(Host.next());
    }

    @Test
    public void theMarkerWithoutANumberAfterItShowsTheFormatErrorToo() {
        scan();
        // An empty rest and a rest that isn't a number after the marker are both format errors.
        for (String text : new String[] {"QRCodeMOBCheck#", "QRCodeMOBCheck#Doca 2"}) {
            assertTrue(show(search, text));
            assertEquals(search.getString(R.string.qrcode_read_format_error_message), dialogText(R.id.dialog_message));
        }
    }

    @Test
    public void inReplaceModeOnlyAnUnknownCodeOpensTheReplacement() {
        search.findViewById(R.id.layout_menu_replace_tag).performClick();
        scan();
        // In replace mode a serial already in the backend is refused.
        show(search, "QRCodeMOBCheck#1001");
        assertEquals(search.getString(R.string.error_tag_replace_exists, 1001L), dialogText(R.id.dialog_message));

        // The unknown 7777 opens TagReplaceActivity with QR_CODE passed in its intent.
        assertTrue(show(search, "QRCodeMOBCheck#7777"));
        TagReplaceActivity replace = (TagReplaceActivity) Host.next();
        assertEquals(TechnologyStatus.QR_CODE, replace.getIntent().getSerializableExtra(TechnologyStatus.class.getName()));
    }

    @Test
    public void aDeniedCameraShowsItsToast() {
        search.findViewById(R.id.menu_qrcode).performClick();
        // The permission answer is fed by hand with request code 100; with it denied, a toast
        // shows and text shown to the camera afterwards is not taken.
        search.onRequestPermissionsResult(100, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});

        assertEquals("É necessário permitir o acesso a câmera para utilizar o QRCode.", ShadowToast.getTextOfLatestToast());
        assertFalse(show(search, "QRCodeMOBCheck#1001"));
    }
}
