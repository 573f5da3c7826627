/*
 * Screen that replaces the tag of a piece of equipment: it shows the serial number of the tag
 * handed in through the intent and collects a product, an extra label, an extra code and, when
 * required, a due date. A product picked in the category list comes back through onActivityResult,
 * and refreshViews then reloads the attribute list of that product's inspection type. On save, QR
 * code mode records the replacement at once, while NFC mode asks for confirmation, waits in
 * onNewIntent for a tag whose id matches the serial number, and writes the updated data to it
 * first. Recording stores the replacement and the attribute answers locally, uploads every stored
 * replacement and, after a successful upload, every stored answer, then shows a dialog that closes
 * the screen. The fields tagData, productId and hasDueDate carry state between these paths.
 */
package br.com.prineno.mobcheck.tag;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.prineno.mobcheck.ActivityRequestCode;
import br.com.prineno.mobcheck.ActivityStarter;
import br.com.prineno.mobcheck.CaseException;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.TechnologyStatus;
import br.com.prineno.mobcheck.android.AsyncExecutor;
import br.com.prineno.mobcheck.android.activities.WithFooterActivity;
import br.com.prineno.mobcheck.android.bundles.ReadingBundle;
import br.com.prineno.mobcheck.android.bundles.WritingBundle;
import br.com.prineno.mobcheck.android.dialogs.ConfirmDialog;
import br.com.prineno.mobcheck.android.dialogs.MessageDialog;
import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;
import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;
import br.com.prineno.mobcheck.equipment.replace.EquipmentReplaceBundle;
import br.com.prineno.mobcheck.equipment.replace.EquipmentReplaceDAO;
import br.com.prineno.mobcheck.equipment.replace.EquipmentReplaceResult;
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
import br.com.prineno.mobcheck.utils.JsonUtil;

import com.muddzdev.styleabletoast.StyleableToast;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class TagReplaceActivity extends WithFooterActivity {

  /**
   * Length limits that onCreate applies to the extra code and extra label inputs.
   */
  private static final int EXTRA_CODE_MAX_LENGTH = 9;
  private static final int EXTRA_LABEL_MAX_LENGTH = 36;
  /**
   * Default for getLongExtra in onActivityResult; a result of 0 is treated as meaning no product
   * came back.
   */
  private static final Long DEFAULT_PRODUCT_ID = 0L;
  private static final String LOG_TAG = TagReplaceActivity.class.getName();
  /**
   * Keys for the instance state; onSaveInstanceState writes them and onCreate reads them back, so
   * typed text and the chosen product survive recreation.
   */
  private static final String EXTRA_EQUIPMENT_DUE_DATE = "EXTRA_EQUIPMENT_DUE_DATE";
  private static final String EXTRA_SAVED_PRODUCT_ID = "EXTRA_SAVED_PRODUCT_ID";
  private static final String EXTRA_SAVED_EXTRA_LABEL = "EXTRA_SAVED_EXTRA_LABEL";
  private static final String EXTRA_SAVED_EXTRA_CODE = "EXTRA_SAVED_EXTRA_CODE";

  /**
   * Holds the tag as received; it is replaced only once data has been written to an NFC tag or a
   * save is confirmed in QR code mode.
   */
  private TagData tagData;
  private TechnologyStatus technologyStatus;
  private ListView listView;
  private EditTextField extraLabelField;
  private EditTextField extraCodeField;
  private TextViewField dueDateField;
  private Long productId;
  /**
   * True when the chosen product requires a due date; it makes the date field mandatory in
   * anyFieldError and keeps the date block visible.
   */
  private boolean hasDueDate;
  private InspectionTypeAttributeArrayAdapter adapter;
  private NfcDialog nfcDialog;

  public TagReplaceActivity() {
    super(R.layout.activity_tag_replace);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Intent intent = getIntent();

    tagData = (TagData) intent.getSerializableExtra(TagData.class.getName());
    technologyStatus = (TechnologyStatus) intent
        .getSerializableExtra(TechnologyStatus.class.getName());
    adapter = InspectionTypeAttributeArrayAdapter.of(this);
    listView = findViewById(android.R.id.list);
    listView.setAdapter(adapter);
    listView.setEmptyView(findViewById(android.R.id.empty));
    extraLabelField = EditTextField.of(findViewById(R.id.edit_txt_epi_tag_extra_label));
    extraCodeField = EditTextField.of(findViewById(R.id.edit_txt_epi_tag_extra_code));
    dueDateField = TextViewField.of(findViewById(R.id.equipment_due_date_text));

    // Only NFC mode needs the dialog; without NFC support the screen closes before any field is
    // filled, so no later step runs with a null dialog.
    if (technologyStatus == TechnologyStatus.NFC) {
      try {
        nfcDialog = NfcDialog.withHandled(this);
      } catch (NfcSupportException e) {
        StyleableToast.makeText(this, "This device doesn't support NFC.", Toast.LENGTH_SHORT,
            R.style.toast_info).show();
        finish();
        return;
      }
    }

    extraLabelField.setMaxLength(EXTRA_LABEL_MAX_LENGTH);
    extraCodeField.setMaxLength(EXTRA_CODE_MAX_LENGTH);

    // Saved values are restored before refreshViews, which fills only empty fields, so restored
    // text is not overwritten by the tag's values.
    final ReadingBundle readingBundle = ReadingBundle.of(savedInstanceState);

    extraLabelField.setText(readingBundle.getStringOr(EXTRA_SAVED_EXTRA_LABEL, ""));
    extraCodeField.setText(readingBundle.getStringOr(EXTRA_SAVED_EXTRA_CODE, ""));
    dueDateField.setText(readingBundle.getStringOr(EXTRA_EQUIPMENT_DUE_DATE, ""));

    // A product saved in the state wins over the product of the tag
    productId = readingBundle.getLongOr(EXTRA_SAVED_PRODUCT_ID, tagData.getProductId());

    final Product product =
        productId == null ? null : ProductDAO.with(this).findByProductId(productId);

    // A missing or unknown product leaves the due date optional and, through refreshViews, keeps
    // the save button disabled.
    hasDueDate = product != null && product.getIsDueDate();

    refreshViews(tagData.getSerialNumber(), tagData.getExtraLabel(), tagData.getExtraCode(),
        tagData.getEquipmentDueDateInMillis(), product);
  }

  @Override
  public void onSaveInstanceState(@NonNull final Bundle outState) {
    super.onSaveInstanceState(outState);

    final WritingBundle writingBundle = WritingBundle.of(outState);

    // The values are read from the live fields, so unsaved edits are kept too.
    writingBundle.putOrRemoveLong(EXTRA_SAVED_PRODUCT_ID, productId);
    writingBundle.putOrRemoveString(EXTRA_SAVED_EXTRA_LABEL, extraLabelField.getText());
    writingBundle.putOrRemoveString(EXTRA_SAVED_EXTRA_CODE, extraCodeField.getText());
    writingBundle.putOrRemoveString(EXTRA_EQUIPMENT_DUE_DATE, dueDateField.getText());
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The dialog holds this activity, so the reference is dropped when the activity ends.
    nfcDialog = null;
  }

  @Override
  protected void onNewIntent(final Intent intent) {
    super.onNewIntent(intent);

    final String action = intent.getAction();

    Log.i(LOG_TAG, "action: " + action);

    // Intents without an action are ignored; any action other than the two NFC discovery actions
    // ends in the exception built by CaseException.
    if (action == null) {
      return;
    }

    switch (action) {
      case NfcAdapter.ACTION_NDEF_DISCOVERED:
      case NfcAdapter.ACTION_TECH_DISCOVERED:
        // The new tag data is built from the current field values at the moment the tag is
        // detected, but the field tagData keeps its old value until the write succeeds.
        registerTagNfc(intent.getByteArrayExtra(NfcAdapter.EXTRA_ID),
            intent.getParcelableExtra(NfcAdapter.EXTRA_TAG), tagData.updateWith(productId,
                extraLabelField.getText(), extraCodeField.getText(), dueDateField.getText()));
        return;
      default:
        throw CaseException.unimplemented(action);
    }
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (resultCode != Activity.RESULT_OK) {
      return;
    }

    final ActivityRequestCode activityRequestCode = ActivityRequestCode.byRequestCode(requestCode);

    if (activityRequestCode == ActivityRequestCode.CATEGORY_LIST) {
      // getLongExtra returns the default of 0 when the extra is absent.
      productId = data.getLongExtra(ProductListActivity.EXTRA_PRODUCT_ID, DEFAULT_PRODUCT_ID);

      final Product product;

      // No product came back from the category list, so the fields are reset
      if (productId.equals(DEFAULT_PRODUCT_ID)) {
        hasDueDate = false;
        product = null;
      } else {
        product = ProductDAO.with(this).findByProductId(productId);
        hasDueDate = product != null && product.getIsDueDate();
      }

      // The tag's values are passed again, but refreshViews writes them only into empty fields, so
      // text the user has already typed is kept.
      refreshViews(tagData.getSerialNumber(), tagData.getExtraLabel(), tagData.getExtraCode(),
          tagData.getEquipmentDueDateInMillis(), product);
    }
  }

  public void onClickSelectProduct(final View view) {
    ActivityStarter.of(this).startCategoryList();
  }

  public void showDatePickerDialog(final View view) {
    DatePickerFragment.of((v, year, month, dayOfMonth) -> {
      // Picking a date also clears the error that anyFieldError may have set on the field.
      dueDateField.setText(DateFormatter.with(year, month, dayOfMonth).formatDMY());
      dueDateField.setError(null);
    }).show(getSupportFragmentManager(), "dueDatePicker");
  }

  public void onClickButtonSave(final View view) {
    // All checks finish before the save is dropped, so the user sees every error at once.
    if (anyFieldError(hasDueDate)) {
      return;
    }

    if (technologyStatus == TechnologyStatus.QR_CODE) {
      // The product lookup runs through AsyncExecutor, and tagData is updated and the replacement
      // recorded in the callback, so QR code mode needs no tag write.
      AsyncExecutor.of(() -> ProductDAO.with(this).findByProductId(productId))
          .execute(product -> {
            tagData = tagData.updateWith(productId, extraLabelField.getText(),
                extraCodeField.getText(), dueDateField.getText());

            sendRequestReplaceTag();
          });
    } else {
      // After confirmation the NFC dialog waits for a tag; the write itself starts in onNewIntent.
      ConfirmDialog.of(this).showTagRegister(v -> nfcDialog.showRegisterOrDisabled());
    }
  }

  /**
   * Each rule is checked in turn without stopping early, so every empty field gets its own error;
   * the due date is required only when hasDueDate is true.
   */
  private boolean anyFieldError(final Boolean hasDueDate) {
    boolean anyError = false;

    if (dueDateField.getText().isEmpty() && hasDueDate) {
      anyError = true;
      dueDateField.setError(getString(R.string.pick_date));
    }

    if (extraLabelField.getText().isEmpty()) {
      anyError = true;
      extraLabelField.setError(getString(R.string.field_non_empty));
    }

    if (extraCodeField.getText().isEmpty()) {
      anyError = true;
      extraCodeField.setError(getString(R.string.field_non_empty));
    }

    return anyError;
  }

  private void refreshViews(final Long serialNumber, final String extraLabel,
      final Integer extraCode, final Long dueDateInMillis, @Nullable final Product product) {
    // The due date block is hidden only when the tag has no date and the product does not require
    // one; for example, a null date with hasDueDate false hides it, while a stored date keeps it
    // visible even for a product without due dates.
    final boolean noHasDueDate = dueDateInMillis == null && !hasDueDate;

    ((TextView) findViewById(R.id.serial_number)).setText(String.valueOf(serialNumber));

    ((Button) findViewById(R.id.button_save)).setEnabled(product != null);
    ((Button) findViewById(R.id.button_save)).setClickable(product != null);

    findViewById(R.id.equipment_due_date_cell_block)
        .setVisibility(noHasDueDate ? View.GONE : View.VISIBLE);

    final ProductView productView = ProductView.of(findViewById(R.id.product));

    productView.showSelectOrProduct(product);
    productView.toggleProductArrow(true);

    // The attribute list is reloaded in the background for the product's inspection type and
    // replaces the adapter's previous items; with no product the old items stay.
    if (product != null) {
      AsyncExecutor
          .of(() -> InspectionTypeAttributeDAO.with(this)
              .listInspectionTypeAttribute(product.getInspectionTypeId()))
          .execute(inspectionTypesAttributes -> {
            adapter.clear();
            adapter.addAll(inspectionTypesAttributes);
          });
    }

    // The tag's date fills only an empty field, so a date picked or restored from state survives a
    // refresh. The field is cleared while the due date block is hidden.
    if (dueDateField.getText().isEmpty() || noHasDueDate) {
      dueDateField
          .setText(dueDateInMillis == null ? null : DateFormatter.of(dueDateInMillis).formatDMY());
    }

    // The label and code from the tag fill only empty fields, so restored or typed values win.
    if (extraLabelField.getText().isEmpty() && extraLabel != null) {
      extraLabelField.setText(extraLabel);
    }

    if (extraCodeField.getText().isEmpty() && extraCode != null) {
      extraCodeField.setText(String.valueOf(extraCode));
    }
  }

  /**
   * new BigInteger reads the id bytes as a signed big-endian number and longValue keeps its low 64
   * bits, so bytes 0x01 0x02 give 258; a mismatch with the serial number means a different tag was
   * presented, so nothing is written.
   */
  private void registerTagNfc(final byte[] tagId, final Tag tag, final TagData newTagData) {
    final long serialFromTag = new BigInteger(tagId).longValue();
    final long saveEquipmentSerial = newTagData.getSerialNumber();

    if (saveEquipmentSerial != serialFromTag) {
      nfcDialog.dismiss();
      MessageDialog.byActivity(this).showError(
          getString(R.string.save_epi_dialog_save_equipment_error_serial_title),
          getString(R.string.save_epi_dialog_save_equipment_error_serial_subtitle));
      return;
    }

    nfcDialog.setWritingColor();

    // The callback receives a null exception when the write succeeded.
    AsyncNfc.of(tag, newTagData).write(nfcException -> handleTagWrite(nfcException, newTagData));
  }

  private void handleTagWrite(@Nullable final NfcException nfcException,
      final TagData newTagData) {
    // The dialog is closed first in every case, so any result or error dialog shows without it.
    nfcDialog.dismiss();

    try {
      if (nfcException != null) {
        // If this call returns without throwing, the flow goes on to record the replacement as
        // after a clean write; the catch blocks below turn the thrown NFC errors into messages.
        nfcException.handleException();
      }

      // Keep the data that was written to the tag
      tagData = newTagData;

      sendRequestReplaceTag();
    } catch (NfcTechnologyException e) {
      MessageDialog.byActivity(this).showError(getString(R.string.tag_write_format_error_title),
          getString(R.string.tag_write_format_error_message));
    } catch (NfcWriteException e) {
      MessageDialog.byActivity(this)
          .showError(getString(e.getTitleResId()), getString(e.getMessageResId()));
    } catch (NfcWriteAgainException e) {
      // For this error, dismissing the message reopens the NFC dialog so the user can present the
      // tag again.
      MessageDialog.byActivity(this)
          .showErrorWithDismiss(getString(e.getTitleResId()), getString(e.getMessageResId()),
              () -> nfcDialog.showRegisterOrDisabled());
    }
  }

  private void sendRequestReplaceTag() {
    // The bundle takes a null first value, the logged-in user id and the current time as the
    // moment of the replacement.
    final EquipmentReplaceBundle replaceBundle = EquipmentReplaceBundle.of(null,
        tagData.getSerialNumber(), tagData.getProductId(),
        AuthenticationPreferences.fromContext(this).getLoggedUserId(), tagData.getExtraLabel(),
        tagData.getExtraCode(), tagData.getEquipmentDueDateInMillis(),
        System.currentTimeMillis());

    // Answers are read from the visible rows and stored before the upload, so
    // uploadInspectionTypeAnswer finds them.
    if (adapter.getCount() > 0) {
      readInspectionTypeAnswer();
    }

    // The replacement is stored locally first, and the upload sends the whole stored list, so
    // replacements saved earlier without a connection are sent again with this one.
    EquipmentReplaceDAO.with(this).insertReplace(replaceBundle);

    AsyncExecutor
        .of(() -> uploadEquipmentsReplace(EquipmentReplaceDAO.with(this).listReplaceBundles()))
        .execute(this::handleUploadEquipment);

  }

  /**
   * This runs in the AsyncExecutor task and returns true only for HTTP 200; answers are uploaded
   * before the server results are applied to the stored replacements, and the result of that
   * answer upload does not change the return value.
   */
  private boolean uploadEquipmentsReplace(final List<EquipmentReplaceBundle> replaceBundles) {
    final EndpointResponse endpointResponse = EndpointConnection
        .post(this, "/mobile/equipments/replace").writeString(JsonUtil.toJson(replaceBundles))
        .calculateHandledResponse();

    if (endpointResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
      uploadInspectionTypeAnswer();
      EquipmentReplaceDAO.with(this).updateWithResults(JsonUtil.listFromJson(
          endpointResponse.getContent(), EquipmentReplaceResult.class));
      return true;
    }

    return false;
  }

  /**
   * Both outcomes close the screen; without a successful upload, a success dialog with the
   * without-network texts is shown, since the replacement is already stored locally.
   */
  private void handleUploadEquipment(final boolean success) {
    if (success) {
      MessageDialog.byActivity(this).showSuccessWithDismiss(
          getString(R.string.tag_replace_success_title),
          getString(R.string.tag_replace_success_message), this::finish);
    } else {
      MessageDialog.byActivity(this).showSuccessWithDismiss(
          getString(R.string.tag_register_success_without_net_title),
          getString(R.string.tag_register_success_without_net_message), this::finish);
    }
  }

  private void readInspectionTypeAnswer() {
    final List<InspectionTypeAnswer> inspectionTypeAnswers = new ArrayList<>();

    // Row i of the list view is paired with item i of the adapter, reading each answer's text from
    // the row's answer field.
    for (int i = 0; i < adapter.getCount(); i++) {
      final long attributeId = adapter.getItem(i).getId();
      final long serialNumber = tagData.getSerialNumber();
      final TextView answerTextView =
          listView.getChildAt(i).findViewById(R.id.inspection_type_answer_text);
      final String answerText = answerTextView.getText().toString();

      final InspectionTypeAnswer answer =
          InspectionTypeAnswer.of(attributeId, attributeId, serialNumber, answerText);

      inspectionTypeAnswers.add(answer);
    }

    InspectionTypeAnswerDAO.with(this).insertInspectionTypeAnswer(inspectionTypeAnswers);
  }

  private void uploadInspectionTypeAnswer() {
    final List<InspectionTypeAnswer> inspectionTypeAnswers =
        InspectionTypeAnswerDAO.with(this).listInspectionTypeAnswer();

    final EndpointResponse endpointResponse = EndpointConnection
        .put(this, "/mobile/inspectionTypes/inspection-type-answer")
        .writeString(JsonUtil.toJson(inspectionTypeAnswers)).calculateHandledResponse();

    // Stored answers are deleted only after HTTP 200, so after a failed upload they remain for a
    // later request.
    if (endpointResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
      InspectionTypeAnswerDAO.with(this).clear(inspectionTypeAnswers);
    }
  }
}
