/*
 * Hosts the tag detail pager and carries out what its fragments submit: inspection and maintenance
 * data come back through the two handler callbacks, an optional signature and photos arrive
 * through activity results, and the result is saved as a local upload, followed by a service order
 * patch and a started upload service. For NFC technology, an inspection is first written to the
 * physical tag, which arrives through onNewIntent, and it is saved only after the write. The order
 * of steps matters: handleInspectionData must have stored inspectionData before a tag intent is
 * handled, and a signature that returns during an NFC inspection sets callNfc so that onResume
 * opens the NFC dialog.
 */
package br.com.prineno.mobcheck.tag;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import br.com.prineno.mobcheck.ActivityRequestCode;
import br.com.prineno.mobcheck.ActivityStarter;
import br.com.prineno.mobcheck.CaseException;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.TechnologyStatus;
import br.com.prineno.mobcheck.android.AsyncExecutor;
import br.com.prineno.mobcheck.android.ServiceStarter;
import br.com.prineno.mobcheck.android.activities.WithFooterActivity;
import br.com.prineno.mobcheck.android.dialogs.MessageDialog;
import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;
import br.com.prineno.mobcheck.configSystem.ConfigSystemDAO;
import br.com.prineno.mobcheck.configSystem.ConfigSystemParam;
import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.inspection.InspectionData;
import br.com.prineno.mobcheck.inspection.upload.InspectionUploadDAO;
import br.com.prineno.mobcheck.listPendingInspections.PendingInspectionDAO;
import br.com.prineno.mobcheck.listPendingInspections.PendingInspectionService;
import br.com.prineno.mobcheck.maintenance.MaintenanceData;
import br.com.prineno.mobcheck.maintenance.upload.MaintenanceUploadDAO;
import br.com.prineno.mobcheck.nfc.AsyncNfc;
import br.com.prineno.mobcheck.nfc.NfcDialog;
import br.com.prineno.mobcheck.nfc.exceptions.NfcException;
import br.com.prineno.mobcheck.nfc.exceptions.NfcTechnologyException;
import br.com.prineno.mobcheck.nfc.exceptions.NfcWriteAgainException;
import br.com.prineno.mobcheck.nfc.exceptions.NfcWriteException;
import br.com.prineno.mobcheck.serviceOrder.upload.ServiceOrderEquipmentPatch;
import br.com.prineno.mobcheck.signature.SignatureActivity;
import br.com.prineno.mobcheck.utils.BitmapToBytes;
import br.com.prineno.mobcheck.utils.DateFormatter;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.muddzdev.styleabletoast.StyleableToast;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagDetailsActivity extends WithFooterActivity {

    private static final String LOG_TAG = TagDetailsActivity.class.getName();

    /**
     * Set when a signature returns during an NFC inspection, so the NFC dialog opens in onResume
     * instead of during onActivityResult, which runs before the activity is resumed.
     */
    private boolean callNfc = false;
    private TagDetailPageAdapter pageAdapter;
    private TagData tagData;
    private InspectionData inspectionData;
    private MaintenanceData maintenanceData;
    private TechnologyStatus technologyStatus;
    /**
     * Created only when the technology status is NFC; every use of it lies on the NFC inspection
     * path.
     */
    private NfcDialog nfcDialog;

    /**
     * All stay null until a signature or photo is captured. Uploads take whatever is set at that
     * moment, null included. The inspection and the maintenance flows each have their own photo.
     */
    private byte[] signatureBytes = null;
    private byte[] photoBytes = null;
    private byte[] maintenancePhotoBytes = null;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Filled from the last location, once the permission is held at start or granted later, and
     * only when a last location exists.
     */
    private Double latitude = null;
    private Double longitude = null;

    public TagDetailsActivity() {
        super(R.layout.activity_tag_details);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Below API level 23 no location is requested here, so latitude and longitude stay null
        // and inspection uploads carry null coordinates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The enum ordinal serves as the request code, and onRequestPermissionsResult
                // matches on that same ordinal.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, ActivityRequestCode.ACCESS_COARSE_LOCATION.ordinal());
            } else {
                // The last location comes back asynchronously, so an inspection saved before the
                // listener runs still gets null coordinates.
                fusedLocationClient.getLastLocation()
                        .addOnSuccessListener(this, location -> {
                            if (location != null) {
                                this.latitude = location.getLatitude();
                                this.longitude = location.getLongitude();
                            }
                        });
            }
        }

        // Each extra is keyed by its class name; the page extra must be present, since itemIndex
        // is called on it below.
        TagDetailPage tagDetailPage = (TagDetailPage)
                getIntent().getSerializableExtra(TagDetailPage.class.getName());
        tagData = (TagData)
                getIntent().getSerializableExtra(TagData.class.getName());
        technologyStatus = (TechnologyStatus)
                getIntent().getSerializableExtra(TechnologyStatus.class.getName());

        if (technologyStatus == TechnologyStatus.NFC)
            this.nfcDialog = NfcDialog.with(this);

        // The two handlers are passed as method references, so the inspection and maintenance
        // fragments call back into this activity when their data is submitted.
        pageAdapter = TagDetailPageAdapter.build(this, getSupportFragmentManager(), tagData, this::handleInspectionData, this::handleMaintenanceData, technologyStatus);
        ((ViewPager) findViewById(R.id.view_pager)).setAdapter(pageAdapter);
        ((ViewPager) findViewById(R.id.view_pager)).setCurrentItem(tagDetailPage.itemIndex());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture, signature or update leaves the stored bytes as they were and
        // triggers nothing.
        if (resultCode != RESULT_OK)
            return;

        if (requestCode == ActivityRequestCode.SIGNATURE.ordinal() || requestCode == ActivityRequestCode.SIGNATURE_MAINTENANCE.ordinal()) {
            try {
                // The signature screen's image is read back from an internal file named after the
                // SignatureActivity class plus ".png".
                FileInputStream is = openFileInput(SignatureActivity.class.getName() + ".png");
                Bitmap signature = BitmapFactory.decodeStream(is);
                is.close();

                this.signatureBytes = BitmapToBytes.of(this).convert(signature);
            } catch (Exception e) {
                // On failure signatureBytes keeps its earlier value, null if nothing was captured,
                // and the steps below still run with it.
                e.printStackTrace();
            }

            // A maintenance signature saves immediately, together with the maintenance photo; for
            // an inspection, the NFC and confirmation branches below decide when it is saved.
            if (requestCode == ActivityRequestCode.SIGNATURE_MAINTENANCE.ordinal()) {
                MaintenanceUploadDAO.with(this).insertUpload(tagData.getSerialNumber(), AuthenticationPreferences.fromContext(this).getLoggedUserId(), this.maintenanceData, signatureBytes, maintenancePhotoBytes);
                updateCompletionDateAndStatusOS(tagData.getSerialNumber());
                ServiceStarter.of(this).maintenanceUpload();
                MessageDialog.byActivity(this).showSuccessWithDismiss(getString(R.string.tag_maintenance_success_title), getString(R.string.tag_maintenance_success_message), this::finish);
            } else if (technologyStatus == TechnologyStatus.NFC) {
                this.callNfc = true;
            } else {
                InspectionDialog.of(this).show(getString(R.string.inspection_confirm_title), () -> createInspectionUpload(tagData, inspectionData, signatureBytes, photoBytes));
            }
        }

        // ACTION_IMAGE_CAPTURE without an output location returns a small bitmap in the "data"
        // extra, which is the only image read here.
        if ((requestCode == ActivityRequestCode.CAPTURE_IMAGE.ordinal() || requestCode == ActivityRequestCode.CAPTURE_IMAGE_MAINTENANCE.ordinal()) && data != null && data.getExtras() != null) {
            Bitmap imageBitmap = (Bitmap) (data.getExtras().get("data"));

            /* Rotate original image by 90 degrees to get right orientation. */
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            // The filtered copy has width and height swapped, so for example a 160 by 120
            // thumbnail becomes 120 by 160.
            imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);

            // The request code decides which of the two photo views, labels and byte fields the
            // image goes to.
            if (requestCode == ActivityRequestCode.CAPTURE_IMAGE.ordinal()) {
                ((ImageView) findViewById(R.id.photo_inspection)).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.photo_inspection)).setImageBitmap(imageBitmap);
                ((TextView) findViewById(R.id.add_photo)).setText(R.string.change_photo_label);
                this.photoBytes = BitmapToBytes.of(this).convert(imageBitmap);
            } else {
                ((ImageView) findViewById(R.id.photo_maintenance)).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.photo_maintenance)).setImageBitmap(imageBitmap);
                ((TextView) findViewById(R.id.add_photo_maintenance)).setText(R.string.change_photo_label);
                this.maintenancePhotoBytes = BitmapToBytes.of(this).convert(imageBitmap);
            }
        }

        // A successful tag update result closes this screen.
        if (ActivityRequestCode.byRequestCode(requestCode) == ActivityRequestCode.TAG_UPDATE) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (this.callNfc) {
            // The flag is cleared after the dialog is shown, so later resumes do not open it
            // again.
            nfcDialog.showInspectionOrDisabled();
            callNfc = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String action = intent.getAction();
        Log.i(LOG_TAG, "New intent action: " + action);

        if (action == null)
            return;

        // Expects inspectionData to be set already by handleInspectionData; the tag data to be
        // written combines the current tag, the logged user's company id and whether every answer
        // was yes.
        TagData newTagData = TagData.withInspectionAnswers(this.tagData, String.valueOf(AuthenticationPreferences.fromContext(this).getLoggedUserCompanyId()), this.inspectionData.isAllAnswersYes());

        switch (action) {
            case NfcAdapter.ACTION_TECH_DISCOVERED:
            case NfcAdapter.ACTION_NDEF_DISCOVERED:
                inspectTag(intent.getByteArrayExtra(NfcAdapter.EXTRA_ID), intent.getParcelableExtra(NfcAdapter.EXTRA_TAG), newTagData, this.inspectionData);
                break;
            default:
                // Any other non-null action throws instead of being ignored.
                throw CaseException.unimplemented(action);
        }
    }

    public void onClickAddPhoto(View view) {
        // On API levels below 23 the click has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // The capture request code doubles as the permission request code, so once the
                // permission is granted the same kind of capture can start.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, ActivityRequestCode.CAPTURE_IMAGE.ordinal());
            } else {
                showCaptureImage(ActivityRequestCode.CAPTURE_IMAGE);
            }
        }
    }

    public void onClickAddPhotoMaintenance(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, ActivityRequestCode.CAPTURE_IMAGE_MAINTENANCE.ordinal());
            } else {
                showCaptureImage(ActivityRequestCode.CAPTURE_IMAGE_MAINTENANCE);
            }
        }
    }

    public void onClickSelectProduct(View view) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == ActivityRequestCode.CAPTURE_IMAGE.ordinal() || requestCode == ActivityRequestCode.CAPTURE_IMAGE_MAINTENANCE.ordinal()) {
                // Only one permission is requested per call, so the first result is the only one
                // checked.
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    StyleableToast.makeText(this, "É necessário permitir o acesso a câmera para tirar foto.", Toast.LENGTH_SHORT, R.style.toast_info).show();
                } else {
                    // The code is mapped back to its constant, so the capture goes to the same
                    // inspection or maintenance photo slot.
                    showCaptureImage(ActivityRequestCode.byRequestCode(requestCode));
                }
        }

        if (requestCode == ActivityRequestCode.ACCESS_COARSE_LOCATION.ordinal()) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                StyleableToast.makeText(this, "É necessário permitir o acesso a localização para utilizar a " +
                        "funcionalidade de localização da inspeção.", Toast.LENGTH_SHORT, R.style.toast_info).show();
            } else {
                fusedLocationClient.getLastLocation()
                        .addOnSuccessListener(this, location -> {
                            if (location != null) {
                                this.latitude = location.getLatitude();
                                this.longitude = location.getLongitude();
                            }
                        });
            }
        }
    }

    private void showCaptureImage(ActivityRequestCode activityRequestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that can take pictures, the intent does not resolve and nothing happens.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, activityRequestCode.ordinal());
        }
    }

    private void handleInspectionData(InspectionData data) {
        this.inspectionData = data;

        // If the configuration requires a signature, saving waits for the signature result in
        // onActivityResult; otherwise NFC inspections go to the tag dialog, and the others go to a
        // confirmation.
        if (ConfigSystemDAO.with(this).getByParam(ConfigSystemParam.INSPEC_SIGNATURE).getConfigValueBoolean()) {
            ActivityStarter.of(this).startSignatureActivity(ActivityRequestCode.SIGNATURE);
        } else if (technologyStatus == TechnologyStatus.NFC) {
            nfcDialog.showInspectionOrDisabled();
        } else {
            InspectionDialog.of(this).show(getString(R.string.inspection_confirm_title), () -> createInspectionUpload(tagData, data, this.signatureBytes, this.photoBytes));
        }
    }

    private void handleMaintenanceData(MaintenanceData data) {
        this.maintenanceData = data;

        // If the maintenance configuration requires a signature, saving happens in
        // onActivityResult; otherwise the data is saved right away.
        if (ConfigSystemDAO.with(this).getByParam(ConfigSystemParam.MAINT_SIGNATURE).getConfigValueBoolean()) {
            ActivityStarter.of(this).startSignatureActivity(ActivityRequestCode.SIGNATURE_MAINTENANCE);
        } else {
            // signatureBytes is whatever was captured earlier in this activity, null if nothing
            // was.
            MaintenanceUploadDAO.with(this).insertUpload(tagData.getSerialNumber(), AuthenticationPreferences.fromContext(this).getLoggedUserId(), data, this.signatureBytes, this.maintenancePhotoBytes);
            updateCompletionDateAndStatusOS(tagData.getSerialNumber());
            ServiceStarter.of(this).maintenanceUpload();
            MessageDialog.byActivity(this).showSuccessWithDismiss(getString(R.string.tag_maintenance_success_title), getString(R.string.tag_maintenance_success_message), this::finish);
        }
    }

    private void inspectTag(byte[] serialNumberBytes, Tag nfcTag, TagData tagData, InspectionData inspectionData) {
        // The ID bytes are read as a signed big-endian number and cut to their low 64 bits, so for
        // example the bytes 01 02 give 258; if the result differs from the tag's serial number,
        // nothing is written.
        if (tagData.getSerialNumber() != new BigInteger(serialNumberBytes).longValue()) {
            this.nfcDialog.dismiss();
            MessageDialog.byActivity(this).showError(
                    getString(R.string.save_epi_dialog_save_equipment_error_serial_title),
                    getString(R.string.save_epi_dialog_save_equipment_error_serial_subtitle)
            );
            return;
        }

        nfcDialog.setWritingColor();
        // The write runs asynchronously, and its callback passes the error, or null, to
        // handleInspectTag.
        AsyncNfc.of(nfcTag, tagData)
                .write(ex -> this.handleInspectTag(ex, tagData, inspectionData));
    }

    private void handleInspectTag(NfcException ex, TagData tagData, InspectionData inspectionData) {
        // The NFC dialog is closed whatever the outcome, before any error or success dialog
        // appears.
        this.nfcDialog.dismiss();

        try {
            // If handleException throws one of the three caught types, the upload below is skipped
            // and the matching error dialog is shown.
            if (ex != null)
                ex.handleException();

            createInspectionUpload(tagData, inspectionData, this.signatureBytes, this.photoBytes);
        } catch (NfcTechnologyException e) {
            MessageDialog.byActivity(this).showError(getString(R.string.tag_write_format_error_title), getString(R.string.tag_write_format_error_message));
        } catch (NfcWriteException e) {
            MessageDialog.byActivity(this).showError(getString(e.getTitleResId()), getString(e.getMessageResId()));
        } catch (NfcWriteAgainException e) {
            // After a write-again error the NFC dialog reopens on dismiss, and the stored
            // inspection data is kept for the next tag.
            MessageDialog.byActivity(this).showErrorWithDismiss(getString(e.getTitleResId()), getString(e.getMessageResId()), () -> this.nfcDialog.showInspectionOrDisabled());
        }
    }

    private void updateCompletionDateAndStatusOS(final Long serialNumber) {
        // The connectivity check runs through AsyncExecutor, and the patch is attempted only with
        // a connection and a pending service order entry for this serial.
        AsyncExecutor.of(() -> EndpointConnection.getConnectivityStatus(this)).execute(connectivityStatus -> {
            // A null id means the serial has no pending service order equipment, and no patch is
            // sent.
            Long idEquipamentSo = PendingInspectionDAO.with(this).getIdEquipmentSOBySerial(serialNumber);

            if (connectivityStatus && idEquipamentSo != null) {
                // The list is read by position: index 0 is the service order id and index 1 is its
                // token.
                List<String> currentData = PendingInspectionDAO.with(this).getCurrentStatusOS(serialNumber, true);
                String serviceOrderId = currentData.get(0);
                String tokenOs = currentData.get(1);

                Map<String, String> patchMap = new HashMap<>();
                patchMap.put("id", idEquipamentSo.toString());
                // The completion date is today's date in the formatter's American format.
                patchMap.put("completionDate", DateFormatter.current().formatAmericanDate());

                List<Map<String, String>> patchList = new ArrayList<>();
                patchList.add(patchMap);

                ServiceOrderEquipmentPatch serviceOrderEquipmentPatch = ServiceOrderEquipmentPatch.of(serviceOrderId, patchList);
                PendingInspectionService pendingInspectionService = new PendingInspectionService();
                // The patch result is ignored, so a failed patch is neither retried nor reported
                // here.
                AsyncExecutor.of(() -> pendingInspectionService.patchServiceOrder(this, serviceOrderEquipmentPatch, tokenOs)).execute(result -> {});
            }
        });
    }

    private void createInspectionUpload(TagData tagData, InspectionData data, byte[] signature, byte[] photo) {
        // Latitude and longitude are stored as they are at this moment, null if no location was
        // obtained.
        InspectionUploadDAO.with(this).insertUpload(tagData.getSerialNumber(), AuthenticationPreferences.fromContext(this).getLoggedUserId(), data, signature, photo, latitude, longitude);
        updateCompletionDateAndStatusOS(tagData.getSerialNumber());
        ServiceStarter.of(this).inspectionUpload();
        // Dismissing the success dialog closes the activity.
        MessageDialog.byActivity(this).showSuccessWithDismiss(getString(R.string.tag_inspection_success_title), getString(R.string.tag_inspection_success_message), this::finish);
    }

}
