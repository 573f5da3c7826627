/*
 * Registers a scanned QR tag as equipment. The user picks a product, fills in an extra label, an
 * extra code and, when the product requires it, a due date, and answers the inspection type's
 * attributes listed below. Field text and the product id are saved across recreation, and
 * refreshViews redraws the screen whenever the product changes. Saving validates the fields,
 * checks the remaining tag quota for non-exclusive products, queues the upload and the answers
 * locally, then posts every queued upload and reports either success or offline saving before
 * opening the tag details.
 */
package br.com.prineno.mobcheck.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.prineno.mobcheck.ActivityRequestCode;
import br.com.prineno.mobcheck.ActivityStarter;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.TechnologyStatus;
import br.com.prineno.mobcheck.android.AsyncExecutor;
import br.com.prineno.mobcheck.android.activities.WithFooterActivity;
import br.com.prineno.mobcheck.android.bundles.ReadingBundle;
import br.com.prineno.mobcheck.android.bundles.WritingBundle;
import br.com.prineno.mobcheck.android.dialogs.MessageDialog;
import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;
import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;
import br.com.prineno.mobcheck.equipment.upload.EquipmentUploadBundle;
import br.com.prineno.mobcheck.equipment.upload.EquipmentUploadDAO;
import br.com.prineno.mobcheck.equipment.upload.EquipmentUploadResult;
import br.com.prineno.mobcheck.inspectionType.InspectionTypeAnswer;
import br.com.prineno.mobcheck.inspectionType.InspectionTypeAnswerDAO;
import br.com.prineno.mobcheck.inspectionType.InspectionTypeAttributeArrayAdapter;
import br.com.prineno.mobcheck.inspectionType.InspectionTypeAttributeDAO;
import br.com.prineno.mobcheck.product.Product;
import br.com.prineno.mobcheck.product.ProductDAO;
import br.com.prineno.mobcheck.product.ProductListActivity;
import br.com.prineno.mobcheck.product.ProductView;
import br.com.prineno.mobcheck.tag.DatePickerFragment;
import br.com.prineno.mobcheck.tag.TagData;
import br.com.prineno.mobcheck.tag.TagDetailPage;
import br.com.prineno.mobcheck.tag.fields.EditTextField;
import br.com.prineno.mobcheck.tag.fields.TextViewField;
import br.com.prineno.mobcheck.utils.DateFormatter;
import br.com.prineno.mobcheck.utils.JsonUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class QRCodeRegisterActivity extends WithFooterActivity {

    private static final String LOG_TAG = QRCodeRegisterActivity.class.getName();
    /**
     * Sentinel id that onActivityResult treats as no product; it is also the default when the
     * result has no id extra.
     */
    private static final Long DEFAULT_PRODUCT_ID = 0L;
    /**
     * Applied through setMaxLength, which caps the label at 36 characters and the code at 9.
     */
    private static final int EXTRA_LABEL_MAX_LENGTH = 36;
    private static final int EXTRA_CODE_MAX_LENGTH = 9;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String EXTRA_SAVED_EXTRA_LABEL = "EXTRA_SAVED_EXTRA_LABEL";
    private static final String EXTRA_SAVED_EXTRA_CODE = "EXTRA_SAVED_EXTRA_CODE";
    private static final String EXTRA_SAVED_PRODUCT_ID = "EXTRA_SAVED_PRODUCT_ID";
    private static final String EXTRA_EQUIPMENT_DUE_DATE = "EXTRA_EQUIPMENT_DUE_DATE";

    private TagData tagData;
    private EditTextField extraLabelField;
    private EditTextField extraCodeField;
    private TextViewField dueDateField;
    /**
     * Currently chosen product; it stays null when neither the saved state nor the tag data holds
     * an id.
     */
    private Long productId;
    private InspectionTypeAttributeArrayAdapter adapter;
    /**
     * Whether a due date is required, taken from the chosen product's flag. It is recomputed
     * whenever the product changes, before refreshViews runs.
     */
    private boolean hasDueDate;
    private ListView listView;

    public QRCodeRegisterActivity() {
        super(R.layout.activity_tag_register);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later step reads this TagData, so the launching intent must carry it under the
        // TagData class name.
        this.tagData = (TagData) getIntent().getSerializableExtra(TagData.class.getName());

        adapter = InspectionTypeAttributeArrayAdapter.of(this);
        listView = findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(android.R.id.empty));

        extraLabelField = EditTextField.of(findViewById(R.id.edit_txt_epi_tag_extra_label));
        extraCodeField = EditTextField.of(findViewById(R.id.edit_txt_epi_tag_extra_code));
        dueDateField = TextViewField.of(findViewById(R.id.equipment_due_date_text));

        extraLabelField.setMaxLength(EXTRA_LABEL_MAX_LENGTH);
        extraCodeField.setMaxLength(EXTRA_CODE_MAX_LENGTH);

        ReadingBundle readingBundle = ReadingBundle.of(savedInstanceState);
        extraLabelField.setText(readingBundle.getStringOr(EXTRA_SAVED_EXTRA_LABEL, ""));
        extraCodeField.setText(readingBundle.getStringOr(EXTRA_SAVED_EXTRA_CODE, ""));
        dueDateField.setText(readingBundle.getStringOr(EXTRA_EQUIPMENT_DUE_DATE, ""));
        // A saved product id takes priority over the tag's own product id.
        productId = readingBundle.getLongOr(EXTRA_SAVED_PRODUCT_ID, this.tagData.getProductId());

        // A null id skips the lookup and leaves no product. hasDueDate must be set before
        // refreshViews, because it controls whether the due date is visible.
        Product product = productId != null ? ProductDAO.with(this).findByProductId(productId) : null;
        hasDueDate = product != null && product.getIsDueDate();
        // refreshViews keeps the restored due date, label and code text.
        this.refreshViews(tagData.getSerialNumber(), tagData.getExtraLabel(), tagData.getExtraCode(),
                tagData.getEquipmentDueDateInMillis(), product);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        WritingBundle writingBundle = WritingBundle.of(outState);
        // Saves the four values onCreate reads back, under the same keys.
        writingBundle.putOrRemoveLong(EXTRA_SAVED_PRODUCT_ID, productId);
        writingBundle.putOrRemoveString(EXTRA_SAVED_EXTRA_LABEL, extraLabelField.getText());
        writingBundle.putOrRemoveString(EXTRA_SAVED_EXTRA_CODE, extraCodeField.getText());
        writingBundle.putOrRemoveString(EXTRA_EQUIPMENT_DUE_DATE, dueDateField.getText());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves the current product and fields unchanged.
        if (resultCode != RESULT_OK) return;
        // The picker result is read with ProductListActivity's extra key.
        if (ActivityRequestCode.byRequestCode(requestCode) == ActivityRequestCode.CATEGORY_LIST) {
            Product product;
            productId = data.getLongExtra(ProductListActivity.EXTRA_PRODUCT_ID, DEFAULT_PRODUCT_ID);
            // For example, an id of 0 clears the product and hasDueDate, so refreshViews disables
            // Save and hides the due-date row unless the tag already has a date.
            if (productId.equals(DEFAULT_PRODUCT_ID)) {
                product = null;
                hasDueDate = false;
            } else {
                product = ProductDAO.with(this).findByProductId(productId);
                hasDueDate = product != null && product.getIsDueDate();
            }

            this.refreshViews(tagData.getSerialNumber(), tagData.getExtraLabel(), tagData.getExtraCode(),
                    tagData.getEquipmentDueDateInMillis(), product);
        }
    }

    public void onClickSelectProduct(View view) {
        ActivityStarter.of(this).startCategoryList();
    }

    public void showDatePickerDialog(View view) {
        // Writing the picked date and clearing the error lets the next save pass the due-date
        // check.
        DatePickerFragment datePickerFragment = DatePickerFragment.of((dp, y, m, d) -> {
            dueDateField.setText(DateFormatter.with(y,m,d).formatDMY());
            dueDateField.setError(null);
        });
        datePickerFragment.show(getSupportFragmentManager(), "dueDatePicker");
    }

    public void onClickButtonSave(View view) {
        // Any invalid field marks its error and stops the save before anything is loaded or
        // stored.
        if (this.anyFieldError(hasDueDate)) {
            return;
        }

        // The product is reloaded by its current id on AsyncExecutor before the quota check.
        AsyncExecutor.of(() -> ProductDAO.with(this).findByProductId(productId))
            .execute(product -> {
            // Exclusive products skip the quota. For others, a remainingTags value of 0 or below
            // shows an error, and nothing is stored or uploaded.
            if (!product.getIsExclusive()) {
                Integer remainingTags = AuthenticationPreferences.fromContext(this).getRemainingTags();
                if (remainingTags <= 0) {
                    MessageDialog.byActivity(this).showError(getString(R.string.tag_no_remaining_limit_title), getString(R.string.tag_no_remaining_limit_message));
                    return;
                }
            }

            // tagData is replaced before registerTag reads it, so the payload carries the values
            // just typed.
            this.tagData = tagData.updateWith(
                    this.productId,
                    extraLabelField.getText(),
                    extraCodeField.getText(),
                    dueDateField.getText());

            this.registerTag();
        });
    }

    /**
     * Checks every field instead of stopping at the first, so all invalid fields show their
     * message at once. The due date is required only when hasDueDate is true.
     */
    private boolean anyFieldError(Boolean hasDueDate) {
        boolean error = false;

        if (dueDateField.getText().isEmpty() && hasDueDate) {
            dueDateField.setError(getString(R.string.pick_date));
            error = true;
        }
        if (extraLabelField.getText().isEmpty()) {
            extraLabelField.setError(getString(R.string.field_non_empty));
            error = true;
        }
        if (extraCodeField.getText().isEmpty()) {
            extraCodeField.setError(getString(R.string.field_non_empty));
            error = true;
        }

        return error;
    }

    private void refreshViews(Long serialNumber,
                              String extraLabel,
                              Integer extraCode,
                              Long dueDateInMillis,
                              Product product) {
        // The due-date row shows when the tag already has a date or the product requires one.
        boolean shouldShowDueDate = dueDateInMillis != null || hasDueDate;

        ((TextView) findViewById(R.id.serial_number)).setText(String.valueOf(serialNumber));
        ((Button) findViewById(R.id.button_save)).setEnabled(product != null);
        ((Button) findViewById(R.id.button_save)).setClickable(product != null);
        findViewById(R.id.equipment_due_date_cell_block).setVisibility(shouldShowDueDate ? View.VISIBLE : View.GONE);

        ProductView contentProductView = ProductView.of(findViewById(R.id.product));
        contentProductView.showSelectOrProduct(product);
        // The arrow is always shown here, unlike in showPlaceholderOrProduct, which hides it.
        contentProductView.toggleProductArrow(true);

        // The product's inspection attributes load asynchronously. Clearing first means switching
        // products replaces the rows instead of adding to them.
        if (product != null) {
            AsyncExecutor.of(() -> InspectionTypeAttributeDAO.with(this).listInspectionTypeAttribute(product.getInspectionTypeId()))
                .execute(list -> {
                    adapter.clear();
                    adapter.addAll(list);
                });
        }

        // The tag's date fills only an empty field, so a date picked or restored survives a refresh;
        // a hidden due date is cleared.
        if(dueDateField.getText().isEmpty() || !shouldShowDueDate) dueDateField.setText(dueDateInMillis != null ? DateFormatter.of(dueDateInMillis).formatDMY() : null);
        // The tag's label and code fill only empty fields, so typed or restored text survives a
        // refresh.
        if(extraLabelField.getText().isEmpty() && extraLabel != null) extraLabelField.setText(extraLabel);
        if(extraCodeField.getText().isEmpty() && extraCode != null) extraCodeField.setText(String.valueOf(extraCode));
    }

    private void registerTag() {
        // The payload is built from the updated tagData and stamped with the current time in
        // milliseconds.
        EquipmentUploadBundle payload = EquipmentUploadBundle.of(
                null,
                tagData.getSerialNumber(),
                tagData.getProductId(),
                AuthenticationPreferences.fromContext(this).getLoggedUserId(),
                tagData.getExtraLabel(),
                tagData.getExtraCode(),
                tagData.getEquipmentDueDateInMillis(),
                System.currentTimeMillis());

        // Answers are stored only when the attribute list has rows.
        if(adapter.getCount()>0)this.readInspectionTypeAnswer();

        // The upload is queued locally before any network attempt, so a failed upload still keeps
        // the record.
        EquipmentUploadDAO.with(this).insertUpload(payload);

        // Sends every queued bundle, not just this one; the boolean result picks which dialog to
        // show.
        AsyncExecutor.of(() -> uploadEquipments(EquipmentUploadDAO.with(this).listUploadBundles()))
            .execute(success -> this.handleUploadEquipment(success));
    }

    private void readInspectionTypeAnswer(){
        List<InspectionTypeAnswer> inspectionTypeAnswerList = new ArrayList<>();
        // Each answer pairs row i's attribute id, passed twice, and the tag's serial number with
        // the text typed in list child i.
        for(int i=0; i<adapter.getCount(); i++){
            InspectionTypeAnswer inspectionTypeAnswer = InspectionTypeAnswer.of(
                    adapter.getItem(i).getId(),
                    adapter.getItem(i).getId(),
                    tagData.getSerialNumber(),
                    ((TextView)listView.getChildAt(i).findViewById(R.id.inspection_type_answer_text)).getText().toString());
            inspectionTypeAnswerList.add(inspectionTypeAnswer);
        }

        // The stored answers are sent later by uploadInspectionTypeAnswer once an equipment upload
        // succeeds.
        InspectionTypeAnswerDAO.with(this).insertInspectionTypeAnswer(inspectionTypeAnswerList);
    }

    private void handleUploadEquipment(boolean success) {
        // Both outcomes dismiss to the tag details inspection page. Only the message differs; the
        // offline case keeps the upload queued.
        if (success) {
            MessageDialog.byActivity(this).showSuccessWithDismiss(
                    getString(R.string.tag_register_success_title),
                    getString(R.string.tag_register_success_message),
                    () -> ActivityStarter.of(this).replaceWithTagDetails(tagData, TagDetailPage.INSPECTION, TechnologyStatus.QR_CODE));
        } else {
            MessageDialog.byActivity(this).showSuccessWithDismiss(
                    getString(R.string.tag_register_success_without_net_title),
                    getString(R.string.tag_register_success_without_net_message),
                    () -> ActivityStarter.of(this).replaceWithTagDetails(tagData, TagDetailPage.INSPECTION, TechnologyStatus.QR_CODE));
        }
    }

    private boolean uploadEquipments(List<EquipmentUploadBundle> paylodList) {
        // Runs inside AsyncExecutor's callable and returns its outcome to handleUploadEquipment.
        EndpointConnection conn = EndpointConnection.post(this, "/mobile/equipments/upload");

        String body = JsonUtil.toJson(paylodList);

        EndpointResponse resp = conn.writeString(body).calculateHandledResponse();

        // On HTTP 200, answers are pushed first, then the per-bundle results in the response are
        // written back to the upload records. Any other code returns false and leaves the queue
        // unchanged.
        if (resp.getResponseCode() == HttpURLConnection.HTTP_OK) {
            this.uploadInspectionTypeAnswer();

            List<EquipmentUploadResult> resultList = JsonUtil.
                    listFromJson(resp.getContent(), EquipmentUploadResult.class);
            EquipmentUploadDAO.with(this).updateWithResults(resultList);
            return true;
        } else {
            return false;
        }
    }

    private void uploadInspectionTypeAnswer(){
        // Sends all stored answers, and only on 200 clears exactly the list that was sent, so a
        // failure keeps them for the next upload. Its outcome does not change uploadEquipments'
        // result.
        List<InspectionTypeAnswer> inspectionTypeAnswerList = InspectionTypeAnswerDAO.with(this).listInspectionTypeAnswer();

        EndpointConnection conn = EndpointConnection.put(this,"/mobile/inspectionTypes/inspection-type-answer");

        String body = JsonUtil.toJson(inspectionTypeAnswerList);

        EndpointResponse resp = conn.writeString(body).calculateHandledResponse();

        if(resp.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InspectionTypeAnswerDAO.with(this).clear(inspectionTypeAnswerList);
        }
    }
}
