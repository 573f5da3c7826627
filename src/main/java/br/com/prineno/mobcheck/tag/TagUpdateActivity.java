/*
 * Lets the user edit an existing tag's extra label, extra code and due date, and then queue the
 * change for upload. The tag data and technology arrive as intent extras. For a QR code, saving
 * queues the upload at once. For NFC, saving opens a dialog, and the upload is queued only after
 * the scanned tag, delivered to onNewIntent, matches the stored serial number and has been
 * written. Fields typed so far and the product id survive a rebuild through the saved-instance
 * bundle, and a successful upload returns the updated data as the activity result.
 */
package br.com.prineno.mobcheck.tag;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.prineno.mobcheck.ActivityStarter;
import br.com.prineno.mobcheck.CaseException;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.TechnologyStatus;
import br.com.prineno.mobcheck.android.ServiceStarter;
import br.com.prineno.mobcheck.android.activities.WithFooterActivity;
import br.com.prineno.mobcheck.android.bundles.ReadingBundle;
import br.com.prineno.mobcheck.android.bundles.WritingBundle;
import br.com.prineno.mobcheck.android.dialogs.MessageDialog;
import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;
import br.com.prineno.mobcheck.equipment.upload.EquipmentUploadBundle;
import br.com.prineno.mobcheck.equipment.upload.EquipmentUploadDAO;
import br.com.prineno.mobcheck.nfc.AsyncNfc;
import br.com.prineno.mobcheck.nfc.NfcDialog;
import br.com.prineno.mobcheck.nfc.exceptions.NfcException;
import br.com.prineno.mobcheck.nfc.exceptions.NfcSupportException;
import br.com.prineno.mobcheck.nfc.exceptions.NfcTechnologyException;
import br.com.prineno.mobcheck.nfc.exceptions.NfcWriteAgainException;
import br.com.prineno.mobcheck.nfc.exceptions.NfcWriteException;
import br.com.prineno.mobcheck.product.Product;
import br.com.prineno.mobcheck.product.ProductDAO;
import br.com.prineno.mobcheck.product.ProductView;
import br.com.prineno.mobcheck.tag.fields.EditTextField;
import br.com.prineno.mobcheck.tag.fields.TextViewField;
import br.com.prineno.mobcheck.utils.DateFormatter;

import com.muddzdev.styleabletoast.StyleableToast;

import java.math.BigInteger;

/**
 * Form screen for updating a tag; the product shown cannot be changed here, only the extra fields
 * and due date.
 */
public class TagUpdateActivity extends WithFooterActivity {

    /**
     * Keys for the saved-instance bundle, so a rebuild keeps typed text over the values read from
     * the tag.
     */
    private static final String EXTRA_SAVED_PRODUCT_ID = "EXTRA_SAVED_PRODUCT_ID";
    private static final String EXTRA_SAVED_EXTRA_LABEL = "EXTRA_SAVED_EXTRA_LABEL";
    private static final String EXTRA_SAVED_EXTRA_CODE = "EXTRA_SAVED_EXTRA_CODE";
    private static final String EXTRA_EQUIPMENT_DUE_DATE = "EXTRA_EQUIPMENT_DUE_DATE";
    private static final String LOG_TAG = TagUpdateActivity.class.getName();
    /**
     * Input caps applied to the two edit fields in onCreate.
     */
    private static final int EXTRA_LABEL_MAX_LENGTH = 36;
    private static final int EXTRA_CODE_MAX_LENGTH = 9;
    private static final long DEFAULT_PRODUCT_ID = 0;

    /**
     * Current tag data; onClickButtonSave replaces it with the edited copy before any write
     * happens.
     */
    private TagData tagData;
    private TechnologyStatus technologyStatus;
    /**
     * Stays null unless the technology is NFC, and only the NFC paths use it.
     */
    private NfcDialog nfcDialog;
    private EditTextField extraCodeField;
    private EditTextField extraLabelField;
    private TextViewField dueDateField;

    private Long productId;
    /**
     * Whether the selected product requires a due date; checkForErrors uses it to make the date
     * mandatory.
     */
    private boolean hasDueDate;

    public TagUpdateActivity() {
        super(R.layout.activity_form_save_tag);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagData = (TagData) getIntent().getSerializableExtra(TagData.class.getName());
        technologyStatus = (TechnologyStatus) getIntent().getSerializableExtra(TechnologyStatus.class.getName());

        // On a device without NFC support the activity closes before any view is bound, so no
        // later method runs against an unset dialog.
        if (technologyStatus == TechnologyStatus.NFC) {
            try {
                nfcDialog = NfcDialog.withHandled(this);
            } catch (NfcSupportException e) {
                StyleableToast
                        .makeText(this, "This device doesn't support NFC.", Toast.LENGTH_SHORT, R.style.toast_info)
                        .show();
                finish();
                return;
            }
        }

        extraLabelField = EditTextField.of(findViewById(R.id.edit_txt_epi_tag_extra_label));
        extraCodeField = EditTextField.of(findViewById(R.id.edit_txt_epi_tag_extra_code));
        dueDateField = TextViewField.of(findViewById(R.id.equipment_due_date_text));

        extraLabelField.setMaxLength(EXTRA_LABEL_MAX_LENGTH);
        extraCodeField.setMaxLength(EXTRA_CODE_MAX_LENGTH);

        // Restored values are written into the fields before refreshViews, so its fill-if-empty
        // checks keep them over the tag's values.
        ReadingBundle readingBundle = ReadingBundle.of(savedInstanceState);

        extraLabelField.setText(readingBundle.getStringOr(EXTRA_SAVED_EXTRA_LABEL, ""));
        extraCodeField.setText(readingBundle.getStringOr(EXTRA_SAVED_EXTRA_CODE, ""));
        dueDateField.setText(readingBundle.getStringOr(EXTRA_EQUIPMENT_DUE_DATE, ""));

        // A saved product id wins over the tag's own; a null result skips the product lookup and
        // leaves hasDueDate false.
        productId = readingBundle.getLongOr(EXTRA_SAVED_PRODUCT_ID, tagData.getProductId());
        Product product = productId != null ? ProductDAO.with(this).findByProductId(productId) : null;
        hasDueDate = product != null && product.getIsDueDate();

        refreshViews(tagData.getSerialNumber(), tagData.getExtraLabel(), tagData.getExtraCode(), tagData.getEquipmentDueDateInMillis(), product);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        WritingBundle writingBundle = WritingBundle.of(outState);

        writingBundle.putOrRemoveLong(EXTRA_SAVED_PRODUCT_ID, productId);
        writingBundle.putOrRemoveString(EXTRA_SAVED_EXTRA_LABEL, extraLabelField.getText());
        writingBundle.putOrRemoveString(EXTRA_SAVED_EXTRA_CODE, extraCodeField.getText());
        writingBundle.putOrRemoveString(EXTRA_EQUIPMENT_DUE_DATE, dueDateField.getText());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the dialog reference once the activity is destroyed.
        nfcDialog = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        Log.i(LOG_TAG, "action: " + action);

        // Intents with no action are ignored; any other action besides the two NFC discoveries
        // throws.
        if (action == null) return;
        switch (action) {
        case NfcAdapter.ACTION_TECH_DISCOVERED:
        case NfcAdapter.ACTION_NDEF_DISCOVERED:
            // The extra data is the tagData already updated by onClickButtonSave, so the form's
            // values are what gets written.
            updateTag(
                    intent.getParcelableExtra(NfcAdapter.EXTRA_TAG),
                    intent.getByteArrayExtra(NfcAdapter.EXTRA_ID),
                    tagData);
            break;
        default:
            throw CaseException.unimplemented(action);
        }
    }

    @SuppressWarnings("UnusedParameters")
    public void onClickButtonSave(View view) {
        // Fields are validated before anything is changed; on any error the data and technology
        // are left as they were.
        if (checkForErrors(hasDueDate)) return;

        // The edited copy replaces tagData before the NFC dialog opens, because onNewIntent writes
        // whatever tagData holds when the tag is scanned.
        tagData = tagData.updateWith(
                productId,
                extraLabelField.getText(),
                extraCodeField.getText(),
                dueDateField.getText());

        // With no default branch, any other technology status leaves the edit unsent.
        switch (technologyStatus) {
        case NFC:
            nfcDialog.showUpdateOrDisabled();
            break;
        case QR_CODE:
            createTagUpdateTransaction(tagData);
            break;
        }
    }

    @SuppressWarnings("UnusedParameters")
    public void onClickSelectProduct(View view) {
        ActivityStarter.of(this).startCategoryList();
    }

    @SuppressWarnings("UnusedParameters")
    public void showDatePickerDialog(View view) {
        // The picked date is stored as formatted text and clears any earlier "pick a date" error.
        DatePickerFragment.of((datePicker, year, month, day) -> {
                    dueDateField.setText(DateFormatter.with(year, month, day).formatDMY());
                    dueDateField.setError(null);
                }
        ).show(getSupportFragmentManager(), "dueDatePicker");
    }


    /**
     * Runs every check rather than stopping at the first failure, so each empty field shows its
     * own error at once; returns true if any failed.
     */
    private boolean checkForErrors(Boolean hasDueDate) {
        boolean pickedDueDate = !dueDateField.getText().isEmpty();
        boolean hasError = false;

        // The date is required only when the product demands one; a date that has been picked is
        // never rejected.
        if (!pickedDueDate && hasDueDate) {
            dueDateField.setError(getString(R.string.pick_date));
            hasError = true;
        }

        if (extraLabelField.getText().isEmpty()) {
            extraLabelField.setError(getString(R.string.field_non_empty));
            hasError = true;
        }

        if (extraCodeField.getText().isEmpty()) {
            extraCodeField.setError(getString(R.string.field_non_empty));
            hasError = true;
        }

        return hasError;
    }

    private void refreshViews(
            Long serialNumber,
            String extraLabel,
            Integer extraCode,
            Long dueDateInMillis,
            Product product) {

        // The due-date row is shown if the tag already has a date or the product requires one;
        // otherwise it is hidden.
        boolean enableDueDate = dueDateInMillis != null || (product != null && product.getIsDueDate());

        ((TextView) findViewById(R.id.txt_title)).setText(R.string.save_epi_title_update);
        ((TextView) findViewById(R.id.serial_number)).setText(String.valueOf(serialNumber));
        ((Button) findViewById(R.id.button_save)).setEnabled(product != null);
        ((Button) findViewById(R.id.button_save)).setClickable(product != null);
        ((Button) findViewById(R.id.button_save)).setText(R.string.update);
        findViewById(R.id.cell_block).setClickable(false);
        findViewById(R.id.equipment_due_date_cell_block).setVisibility(enableDueDate ? View.VISIBLE : View.GONE );

        ProductView productView = ProductView.of(findViewById(R.id.product));
        productView.showSelectOrProduct(product);
        productView.toggleProductArrow(false);

        // Each field takes the tag's value only while empty, so restored or typed text is kept;
        // with no stored date the field is set to null.
        if (dueDateField.getText().isEmpty()) {
            dueDateField.setText(dueDateInMillis != null ? DateFormatter.of(dueDateInMillis).formatDMY() : null);
        }
        if (extraLabelField.getText().isEmpty() && extraLabel != null) {
            extraLabelField.setText(extraLabel);
        }
        if (extraCodeField.getText().isEmpty() && extraCode != null) {
            // The numeric extra code is shown as its decimal text, for example 42 becomes "42".
            extraCodeField.setText(String.valueOf(extraCode));
        }
    }

    private void updateTag(Tag tag, byte[] serialNumber, TagData data) {
        // The tag being written must be the same one the data was read from
        if (data.getSerialNumber() != new BigInteger(serialNumber).longValue()) {
            nfcDialog.dismiss();
            MessageDialog.byActivity(this).showError(
                    getString(R.string.save_epi_dialog_save_equipment_error_serial_title),
                    getString(R.string.save_epi_dialog_save_equipment_error_serial_subtitle));
            return;
        }

        // The dialog switches to its writing state before the asynchronous write starts; the
        // callback receives null or the failure.
        nfcDialog.setWritingColor();
        AsyncNfc.of(tag, data).write(nfcException -> handleTagUpdate(nfcException, data));
    }

    private void handleTagUpdate(NfcException e, TagData data) {
        // The dialog is closed first, whatever the result, so the error or success dialog that
        // follows is not shown over it.
        nfcDialog.dismiss();

        try {
            // A null exception goes straight to queuing the upload; otherwise handleException is
            // expected to raise one of the types caught below, and the upload is skipped.
            if (e != null) e.handleException();
            createTagUpdateTransaction(data);

        } catch (NfcTechnologyException technologyException) {
            MessageDialog.byActivity(this).showError(
                    getString(R.string.tag_write_format_error_title),
                    getString(R.string.tag_write_format_error_message));

        } catch (NfcWriteException writeException) {
            MessageDialog.byActivity(this).showError(
                    getString(writeException.getTitleResId()),
                    getString(writeException.getMessageResId()));

        } catch (NfcWriteAgainException writeAgainException) {
            // For a retryable failure, dismissing the message reopens the NFC dialog, so the user
            // can tap the tag again with the same data.
            MessageDialog.byActivity(this).showErrorWithDismiss(
                    getString(writeAgainException.getTitleResId()),
                    getString(writeAgainException.getMessageResId()),
                    () -> nfcDialog.showUpdateOrDisabled());
        }
    }

    /**
     * Builds an upload record from the given data and the logged-in user id, stamped with the
     * current time, and stores it through the DAO. It then starts the upload service so the record
     * is sent.
     */
    private void createTagUpdateTransaction(TagData data) {
        EquipmentUploadBundle bundle = EquipmentUploadBundle.of(
                null,
                data.getSerialNumber(),
                data.getProductId(),
                AuthenticationPreferences.fromContext(this).getLoggedUserId(),
                data.getExtraLabel(),
                data.getExtraCode(),
                data.getEquipmentDueDateInMillis(),
                System.currentTimeMillis());

        EquipmentUploadDAO.with(this).insertUpload(bundle);
        ServiceStarter.of(this).equipmentUpload();
        // The activity finishes only when the success dialog is dismissed, returning the updated
        // data.
        MessageDialog.byActivity(this).showSuccessWithDismiss(
                getString(R.string.tag_update_success_title),
                getString(R.string.tag_update_success_message),
                () -> finishWithTagData(data));
    }

    private void finishWithTagData(TagData data) {
        Intent intent = new Intent();
        intent.putExtra(TagData.class.getName(), data);
        setResult(RESULT_OK, intent);
        finish();
    }

}
