/*
 * Runs the screen that registers an NFC tag for a piece of equipment, starting from the TagData
 * passed in the launching intent. The user picks a product through the category list, fills in a
 * label, a code and, when the product or tag calls for it, a due date, while the product's
 * inspection-type attributes load into a list. Saving first validates the fields and checks the
 * remaining-tag quota for non-exclusive products. It then confirms and opens the NFC dialog. The
 * tapped tag arrives through onNewIntent, its id is checked against the serial number, and the
 * merged data is written asynchronously. After a good write, an upload record and any attribute
 * answers are stored, the upload service is started, and a success dialog leads on to the tag
 * details.
 */
package br.com.prineno.mobcheck.tag;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.prineno.mobcheck.ActivityRequestCode;
import br.com.prineno.mobcheck.ActivityStarter;
import br.com.prineno.mobcheck.CaseException;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.TechnologyStatus;
import br.com.prineno.mobcheck.android.AsyncExecutor;
import br.com.prineno.mobcheck.android.ServiceStarter;
import br.com.prineno.mobcheck.android.activities.WithFooterActivity;
import br.com.prineno.mobcheck.android.bundles.ReadingBundle;
import br.com.prineno.mobcheck.android.bundles.WritingBundle;
import br.com.prineno.mobcheck.android.dialogs.ConfirmDialog;
import br.com.prineno.mobcheck.android.dialogs.MessageDialog;
import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;
import br.com.prineno.mobcheck.equipment.upload.EquipmentUploadBundle;
import br.com.prineno.mobcheck.equipment.upload.EquipmentUploadDAO;
import br.com.prineno.mobcheck.inspectionType.InspectionTypeAnswer;
import br.com.prineno.mobcheck.inspectionType.InspectionTypeAnswerDAO;
import br.com.prineno.mobcheck.inspectionType.InspectionTypeAttributeArrayAdapter;
import br.com.prineno.mobcheck.inspectionType.InspectionTypeAttributeDAO;
import br.com.prineno.mobcheck.nfc.AsyncNfc;
import br.com.prineno.mobcheck.nfc.NfcDialog;
import br.com.prineno.mobcheck.nfc.exceptions.NfcException;
import br.com.prineno.mobcheck.nfc.exceptions.NfcSupportException;
import br.com.prineno.mobcheck.nfc.exceptions.NfcTechnologyException;
import br.com.prineno.mobcheck.nfc.exceptions.NfcWriteAgainException;
import br.com.prineno.mobcheck.nfc.exceptions.NfcWriteException;
import br.com.prineno.mobcheck.product.Product;
import br.com.prineno.mobcheck.product.ProductDAO;
import br.com.prineno.mobcheck.product.ProductListActivity;
import br.com.prineno.mobcheck.product.ProductView;
import br.com.prineno.mobcheck.tag.fields.EditTextField;
import br.com.prineno.mobcheck.tag.fields.TextViewField;
import br.com.prineno.mobcheck.utils.DateFormatter;

import com.muddzdev.styleabletoast.StyleableToast;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class TagRegisterActivity extends WithFooterActivity {

    private static final String LOG_TAG = TagRegisterActivity.class.getName();

    /**
     * These are keys under which the screen's editable state is kept across recreation; onCreate
     * reads them back before refreshViews runs.
     */
    private static final String EXTRA_SAVED_PRODUCT_ID = "EXTRA_SAVED_PRODUCT_ID";
    private static final String EXTRA_SAVED_EXTRA_LABEL = "EXTRA_SAVED_EXTRA_LABEL";
    private static final String EXTRA_SAVED_EXTRA_CODE = "EXTRA_SAVED_EXTRA_CODE";
    private static final String EXTRA_EQUIPMENT_DUE_DATE = "EXTRA_EQUIPMENT_DUE_DATE";

    /**
     * 0 marks a category-list result without a chosen product. onActivityResult then clears the
     * product and the due-date requirement.
     */
    private static final Long DEFAULT_PRODUCT_ID = 0L;
    /**
     * This character limit matches the 36-byte width of the label field in the tag payload.
     */
    private static final int EXTRA_LABEL_MAX_LENGTH = 36;
    /**
     * Any nine-digit number fits in an int, the four-byte width of the code field in the tag
     * payload.
     */
    private static final int EXTRA_CODE_MAX_LENGTH = 9;

    /**
     * Comes from the launching intent and is used without a null check, so the intent must carry
     * it. onNewIntent merges the current field values into it through updateWith.
     */
    private TagData tagData;

    private NfcDialog nfcDialog;

    /**
     * Holds the currently chosen product id, taken from saved state, from tagData, or from the
     * category-list result; it may be null.
     */
    private Long productId;

    private EditTextField extraLabelField;
    private EditTextField extraCodeField;
    private InspectionTypeAttributeArrayAdapter adapter;
    private ListView listView;
    /**
     * True when the chosen product requires a due date. It makes the date field mandatory in
     * anyFieldError and keeps its row visible in refreshViews.
     */
    private boolean hasDueDate;
    private TextViewField dueDateField;

    public TagRegisterActivity() {
        super(R.layout.activity_tag_register);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.tagData = (TagData) getIntent().getSerializableExtra(TagData.class.getName());

        adapter = InspectionTypeAttributeArrayAdapter.of(this);
        listView = findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(android.R.id.empty));

        // Without NFC support the screen closes at once. The return keeps the rest of onCreate
        // from running with no dialog.
        try {
            nfcDialog = NfcDialog.withHandled(this);
        } catch (NfcSupportException e) {
            StyleableToast.makeText(this, "This device doesn't support NFC.", Toast.LENGTH_SHORT, R.style.toast_error).show();
            finish();
            return;
        }

        this.extraLabelField = EditTextField.of(findViewById(R.id.edit_txt_epi_tag_extra_label));
        this.extraCodeField = EditTextField.of(findViewById(R.id.edit_txt_epi_tag_extra_code));
        this.dueDateField = TextViewField.of(findViewById(R.id.equipment_due_date_text));

        extraLabelField.setMaxLength(EXTRA_LABEL_MAX_LENGTH);
        extraCodeField.setMaxLength(EXTRA_CODE_MAX_LENGTH);

        // The saved state is null on first launch, so the fields start empty there. Restored texts
        // are set before refreshViews, which fills only empty fields, so the user's edits win over
        // the values from tagData.
        final ReadingBundle bundle = ReadingBundle.of(savedInstanceState);

        extraLabelField.setText(bundle.getStringOr(EXTRA_SAVED_EXTRA_LABEL, ""));
        extraCodeField.setText(bundle.getStringOr(EXTRA_SAVED_EXTRA_CODE, ""));
        dueDateField.setText(bundle.getStringOr(EXTRA_EQUIPMENT_DUE_DATE, ""));

        // A product id saved across recreation takes precedence over the one in tagData.
        productId = bundle.getLongOr(EXTRA_SAVED_PRODUCT_ID, tagData.getProductId());
        final Product product = productId != null ? ProductDAO.with(this).findByProductId(productId) : null;

        this.hasDueDate = product != null && product.getIsDueDate();

        refreshViews( tagData.getSerialNumber(), tagData.getExtraLabel(), tagData.getExtraCode(), tagData.getEquipmentDueDateInMillis(), product);
    }

    @Override
    public void onSaveInstanceState( Bundle outState) {
        super.onSaveInstanceState(outState);

        final WritingBundle writingBundle = WritingBundle.of(outState);
        writingBundle.putOrRemoveLong(EXTRA_SAVED_PRODUCT_ID, productId);
        writingBundle.putOrRemoveString(EXTRA_SAVED_EXTRA_LABEL, extraLabelField.getText());

        writingBundle.putOrRemoveString(EXTRA_SAVED_EXTRA_CODE, extraCodeField.getText());
        writingBundle.putOrRemoveString(EXTRA_EQUIPMENT_DUE_DATE, dueDateField.getText());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dropping the dialog reference lets it be released together with the finished activity.
        this.nfcDialog = null;
    }

    /**
     * NFC discovery intents delivered to this running activity are handled here. Any other
     * non-null action throws.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        final String action = intent.getAction();
        Log.i(LOG_TAG, "action: " + action);

        if (action == null)
            return;

        switch (action) {
            case NfcAdapter.ACTION_TECH_DISCOVERED:
            case NfcAdapter.ACTION_NDEF_DISCOVERED:
                final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                final byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);

                // The payload to write is tagData merged with the current product id and field
                // texts at the moment the tag is tapped.
                registerTag(id, tag,
                        tagData.updateWith(productId, extraLabelField.getText(), extraCodeField.getText(), dueDateField.getText()));
                break;
            default:
                throw CaseException.unimplemented(action);
        }
    }

    /**
     * Only a successful category-list result is handled. A missing product extra defaults to 0,
     * which leaves no product, a hidden due-date requirement and a disabled save button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK)
            return;
        if (ActivityRequestCode.byRequestCode(requestCode) == ActivityRequestCode.CATEGORY_LIST) {
            productId = data.getLongExtra(
                    ProductListActivity.EXTRA_PRODUCT_ID, DEFAULT_PRODUCT_ID);

            Product product;

            // getLongExtra returns a primitive that is boxed into productId, so the check uses
            // equals to compare values.
            if (!productId.equals(DEFAULT_PRODUCT_ID)) {
                product = ProductDAO.with(this).findByProductId(productId);
                this.hasDueDate = product !=null && product.getIsDueDate();
            } else {
                product = null;
                this.hasDueDate = false;
            }

            refreshViews( tagData.getSerialNumber(), tagData.getExtraLabel(), tagData.getExtraCode(), tagData.getEquipmentDueDateInMillis(), product);
        }
    }

    public void onClickSelectProduct(View view) {
        ActivityStarter.of(this).startCategoryList();
    }

    /**
     * A picked date is shown as day-month-year text, and any earlier error on the field is
     * cleared.
     */
    public void showDatePickerDialog(View v) {

        DatePickerFragment picker = DatePickerFragment.of((view, year, month, dayOfMonth) -> {
            dueDateField.setText(DateFormatter.with(year, month, dayOfMonth).formatDMY());
            dueDateField.setError(null);
        });
        picker.show(getSupportFragmentManager(), "dueDatePicker");
    }

    /**
     * After the fields pass validation, the product is loaded off the main thread. An exclusive
     * product skips the quota check; any other product needs at least one remaining tag.
     * Confirming opens the NFC dialog, and the tag tap then comes back through onNewIntent.
     */
    public void onClickButtonSave(View v) {
        if (anyFieldError(hasDueDate))
            return;

        AsyncExecutor.of(() -> ProductDAO.with(this).findByProductId(productId)).execute(product -> {
            if (!product.getIsExclusive() && AuthenticationPreferences.fromContext(TagRegisterActivity.this).getRemainingTags() <= 0) {
                MessageDialog.byActivity(this).showError(getString(R.string.tag_no_remaining_limit_title), getString(R.string.tag_no_remaining_limit_message));
            } else {
                final ConfirmDialog confirmDialog = ConfirmDialog.of(this);
                confirmDialog.showTagRegister(v1 -> nfcDialog.showRegisterOrDisabled());
            }
        });
    }

    /**
     * All three checks always run, with no early exit, so every empty field shows its error at the
     * same time. The due date is required only when hasDueDate is set.
     */
    private boolean anyFieldError(Boolean hasDueDate) {

        boolean anyFieldError = false;

        if (dueDateField.getText().isEmpty() && hasDueDate){
            dueDateField.setError(getString(R.string.pick_date));
            anyFieldError = true;
        }

        if (extraLabelField.getText().isEmpty()) {
            extraLabelField.setError(getString(R.string.field_non_empty));
            anyFieldError = true;
        }

        if (extraCodeField.getText().isEmpty()) {
            extraCodeField.setError(getString(R.string.field_non_empty));
            anyFieldError = true;
        }

        return anyFieldError;
    }

    /**
     * The due-date row shows when the tag already has a date or the product requires one. For
     * example, a tag with no date and a product without due dates hides it.
     */
    private void refreshViews(Long serialNumber, String extraLabel, Integer extraCode, Long equipmentDueDate, Product product) {
        boolean shouldShowDueDate  = equipmentDueDate != null || hasDueDate;

        final TextView serialNumberText = findViewById(R.id.serial_number);

        serialNumberText.setText(String.valueOf(serialNumber));

        // Saving stays disabled until a product is shown, so onClickButtonSave runs only with a
        // product chosen.
        findViewById(R.id.button_save).setEnabled(product != null);
        findViewById(R.id.button_save).setClickable(product != null);

        findViewById(R.id.equipment_due_date_cell_block).setVisibility(shouldShowDueDate ? View.VISIBLE : View.GONE);

        final ProductView productView = ProductView.of(findViewById(R.id.product));

        productView.showSelectOrProduct(product);
        productView.toggleProductArrow(true);

        if (product != null) {
            // Attributes load asynchronously, and each load replaces the list contents, so picking
            // another product does not mix in the old rows.
            AsyncExecutor.of(() -> InspectionTypeAttributeDAO.with(TagRegisterActivity.this).listInspectionTypeAttribute(product.getInspectionTypeId())).execute(attributes -> {
                adapter.clear();
                adapter.addAll(attributes);
            });
        }

        // When the row is hidden, equipmentDueDate is necessarily null, so this sets the field to
        // null and clears a date left from an earlier product. When the row is shown, an empty
        // field is filled from the tag's date.
        if (dueDateField.getText().isEmpty() || !shouldShowDueDate)
            dueDateField.setText(equipmentDueDate != null ? DateFormatter.of(equipmentDueDate).formatDMY() : null);

        // The label and code are only filled when empty, so restored or typed text is kept.
        if (extraLabelField.getText().isEmpty() && extraLabel != null)
            extraLabelField.setText(extraLabel);
        if (extraCodeField.getText().isEmpty() && extraCode != null)
            extraCodeField.setText(String.valueOf(extraCode));
    }

    /**
     * The tag id is read as a signed big-endian number and cut to its low 64 bits; for example,
     * bytes 0x01 0x02 give 258. A mismatch with the serial number stops the process before
     * anything is written to the tag.
     */
    private void registerTag(byte[] readId, Tag tag, TagData tagData) {
        if (tagData.getSerialNumber() != (new BigInteger(readId)).longValue()){
            nfcDialog.dismiss();
            MessageDialog.byActivity(this).showError(getString(R.string.save_epi_dialog_save_equipment_error_serial_title), getString(R.string.save_epi_dialog_save_equipment_error_serial_subtitle));
            return;
        }

        nfcDialog.setWritingColor();
        // The callback receives a null exception when the write succeeds.
        AsyncNfc.of(tag, tagData).write(nfcException -> handleTagWrite(nfcException, tagData));
    }

    /**
     * The NFC dialog is closed first in every case. createTagCreateTransaction runs only if
     * handleException returns normally, and each typed exception it throws gets its own error
     * dialog.
     */
    private void handleTagWrite(NfcException nfcException, TagData tagData) {
        nfcDialog.dismiss();
        try {
            if (nfcException != null)
                nfcException.handleException();
            createTagCreateTransaction(tagData);
        } catch (NfcTechnologyException format) {
            MessageDialog.byActivity(this).showError(
                    getString(R.string.tag_write_format_error_title),
                    getString(R.string.tag_write_format_error_message));
        } catch (NfcWriteException write) {
            MessageDialog.byActivity(this).showError(getString(write.getTitleResId()), getString(write.getMessageResId()));
        } catch (NfcWriteAgainException writeAgain) {
            MessageDialog.byActivity(this).showErrorWithDismiss(
                    getString(writeAgain.getTitleResId()),
                    getString(writeAgain.getMessageResId()),
                    () -> nfcDialog.showRegisterOrDisabled());
        }
    }

    /**
     * The upload record is built from the data just written to the tag, with the logged user's id
     * and the current time.
     */
    private void createTagCreateTransaction(TagData tagData) {
        final EquipmentUploadBundle bundle = EquipmentUploadBundle.of(
                null,
                tagData.getSerialNumber(),
                tagData.getProductId(),
                AuthenticationPreferences.fromContext(this).getLoggedUserId(),
                tagData.getExtraLabel(),
                tagData.getExtraCode(),
                tagData.getEquipmentDueDateInMillis(),
                System.currentTimeMillis()
        );

        // Answers are read only when the product has attribute rows. They are stored before the
        // upload record is inserted and the upload service is started.
        if (adapter.getCount() > 0) {
            readInspectionTypeAnswer();
        }

        EquipmentUploadDAO.with(this).insertUpload(bundle);
        ServiceStarter.of(this).equipmentUpload();

        MessageDialog.byActivity(this).showSuccessWithDismiss(
                getString(R.string.tag_register_success_title),
                getString(R.string.tag_register_success_message),
                () -> ActivityStarter.of(this).replaceWithTagDetails(tagData, TagDetailPage.INSPECTION, TechnologyStatus.NFC));
    }

    /**
     * This builds one answer per adapter item, pairing its attribute id with the text in the list
     * row at the same index and with the serial number from tagData. All answers are inserted in a
     * single call.
     */
    private void readInspectionTypeAnswer() {
        List<InspectionTypeAnswer> inspectionTypeAnswers = new ArrayList<>();

        for (int i = 0; i < adapter.getCount(); i++) {
            long inspectionTypeAttributeId = adapter.getItem(i).getId();
            long equipmentSerialNumber = tagData.getSerialNumber();

            final TextView inspectionTypeAnswerText = listView.getChildAt(i).findViewById(R.id.inspection_type_answer_text);
            String answerText = inspectionTypeAnswerText.getText().toString();

            inspectionTypeAnswers.add(
                    InspectionTypeAnswer.of(
                            inspectionTypeAttributeId,
                            inspectionTypeAttributeId,
                            equipmentSerialNumber,
                            answerText));
        }

        InspectionTypeAnswerDAO.with(this).insertInspectionTypeAnswer(inspectionTypeAnswers);
    }
}
