/*
 * Form screen for creating a service order. onCreate loads equipment and users from their DAOs,
 * plus the values of three enums, and fills five spinners. Each spinner has a localized prompt at
 * position 0, so spinner position n maps to list index n - 1. onClickButtonSave validates the
 * form, maps the selections back through that offset and builds an upload bundle. It stores the
 * bundle and starts the upload service. The bundle is then returned to the caller as the activity
 * result once the success dialog is dismissed. The three date fields are filled through date
 * picker dialogs.
 */
package br.com.prineno.mobcheck.serviceOrder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.prineno.mobcheck.ActivityStarter;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.android.ServiceStarter;
import br.com.prineno.mobcheck.android.activities.HandledActivity;
import br.com.prineno.mobcheck.android.dialogs.MessageDialog;
import br.com.prineno.mobcheck.equipment.Equipment;
import br.com.prineno.mobcheck.equipment.EquipmentDAO;
import br.com.prineno.mobcheck.serviceOrder.enums.ServiceOrderPriorityEnum;
import br.com.prineno.mobcheck.serviceOrder.enums.ServiceOrderStatusEnum;
import br.com.prineno.mobcheck.serviceOrder.enums.ServiceOrderTypeEnum;
import br.com.prineno.mobcheck.serviceOrder.upload.ServiceOrderEquipmentUpload;
import br.com.prineno.mobcheck.serviceOrder.upload.ServiceOrderUploadBundle;
import br.com.prineno.mobcheck.serviceOrder.upload.ServiceOrderUploadDAO;
import br.com.prineno.mobcheck.tag.DatePickerFragment;
import br.com.prineno.mobcheck.tag.fields.EditTextField;
import br.com.prineno.mobcheck.tag.fields.TextViewField;
import br.com.prineno.mobcheck.user.User;
import br.com.prineno.mobcheck.user.UserDAO;
import br.com.prineno.mobcheck.utils.DateFormatter;
import br.com.prineno.mobcheck.utils.SoftKeyboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServiceOrderRegisterActivity extends HandledActivity {

    private Spinner statusField;
    private TextViewField startDateField;
    private TextViewField endDateField;
    private EditTextField observationField;
    /**
     * Same order as the responsible-user spinner entries after the prompt; onClickButtonSave reads
     * it at selected position - 1.
     */
    private List<User> users;
    private Spinner typeField;
    private Spinner priorityField;
    private TextViewField completionDateField;
    /**
     * Same order as the serial spinner entries after the prompt; indexed by selected position - 1.
     */
    private List<Equipment> equipments;
    private List<ServiceOrderStatusEnum> status;
    private List<ServiceOrderTypeEnum> type;
    private Spinner responsibleUserField;
    private List<ServiceOrderPriorityEnum> priority;
    private Spinner serialNumber;

    /**
     * onCreate looks up its views right after super.onCreate, so every id it uses must exist in
     * this layout.
     */
    public ServiceOrderRegisterActivity() {
        super(R.layout.activity_form_service_order_register);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startDateField = TextViewField.of(findViewById(R.id.edit_txt_start_date));
        endDateField = TextViewField.of(findViewById(R.id.edit_txt_end_date));
        observationField = EditTextField.of(findViewById(R.id.edit_txt_observation));
        completionDateField = TextViewField.of(findViewById(R.id.edit_txt_completion_date));

        serialNumber = findViewById(R.id.edit_txt_serial_number);
        responsibleUserField = findViewById(R.id.edit_txt_responsible_user);
        statusField = findViewById(R.id.edit_txt_status);
        priorityField = findViewById(R.id.edit_txt_priority);
        typeField = findViewById(R.id.edit_txt_type);

        equipments = EquipmentDAO.with(this).getAll();
        // A null result is treated as no equipment, which leaves the prompt as the only spinner
        // entry.
        if (equipments == null) {
            equipments = new ArrayList<>();
        }
        // The extra slot of capacity is for the prompt. The entries are product names in DAO
        // order, so with three items position 2 selects equipments.get(1).
        List<String> serials = new ArrayList<>(equipments.size() + 1);
        serials.add(getLocalizedValue("service_order_equipment_serial"));
        for (Equipment equipment : equipments) {
            serials.add(equipment.getProductName());
        }
        serialNumber.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, serials));

        users = UserDAO.with(this).getAll();
        List<String> userNames = new ArrayList<>(users.size() + 1);
        userNames.add(getLocalizedValue("responsible_user"));
        for (User user : users) {
            userNames.add(user.getName());
        }
        responsibleUserField.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, userNames));

        // The order of values() fixes the spinner order. Each label is the string resource whose
        // name equals the constant's toString(); the status, type and priority spinners all follow
        // this pattern.
        status = Arrays.asList(ServiceOrderStatusEnum.values());
        List<String> statusNames = new ArrayList<>(status.size() + 1);
        statusNames.add(getLocalizedValue("status"));
        for (ServiceOrderStatusEnum serviceOrderStatusEnum : status) {
            statusNames.add(getLocalizedValue(serviceOrderStatusEnum.toString()));
        }
        statusField.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, statusNames));

        type = Arrays.asList(ServiceOrderTypeEnum.values());
        List<String> typeNames = new ArrayList<>(type.size() + 1);
        typeNames.add(getLocalizedValue("type"));
        for (ServiceOrderTypeEnum serviceOrderTypeEnum : type) {
            typeNames.add(getLocalizedValue(serviceOrderTypeEnum.toString()));
        }
        typeField.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, typeNames));

        priority = Arrays.asList(ServiceOrderPriorityEnum.values());
        List<String> priorityNames = new ArrayList<>(priority.size() + 1);
        priorityNames.add(getLocalizedValue("priority"));
        for (ServiceOrderPriorityEnum serviceOrderPriorityEnum : priority) {
            priorityNames.add(getLocalizedValue(serviceOrderPriorityEnum.toString()));
        }
        priorityField.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, priorityNames));
    }

    /**
     * Resolves a string resource by name at runtime. getIdentifier returns 0 for an unknown name,
     * and getString then throws Resources.NotFoundException.
     */
    private String getLocalizedValue(String id) {
        return getResources().getString(getResources().getIdentifier(id, "string", getPackageName()));
    }

    /**
     * If validation fails, the method returns after the fields have been marked and nothing is
     * stored. Otherwise every spinner position is shifted down by one, skipping the prompt. For
     * example, the responsible-user spinner at position 2 selects users.get(1).
     */
    public void onClickButtonSave(View view) {
        if (checkForErrors()) {
            return;
        }
        Long startDateDate = DateFormatter.parseString(startDateField.getText());
        Long endDateDate = DateFormatter.parseString(endDateField.getText());
        Long completionDate = DateFormatter.parseString(completionDateField.getText());
        User user = users.get(responsibleUserField.getSelectedItemPosition() - 1);
        String status = this.status.get(statusField.getSelectedItemPosition() - 1).toString();
        String type = this.type.get(typeField.getSelectedItemPosition() - 1).toString();
        String priority = this.priority.get(priorityField.getSelectedItemPosition() - 1).toString();
        String observation = observationField.getText();
        Equipment equipment = equipments.get(serialNumber.getSelectedItemPosition() - 1);

        // The user id goes into both the order and its equipment entry. The equipment entry
        // carries the tag serial number and the product name of the chosen equipment.
        ServiceOrderUploadBundle serviceOrderUploadBundle = ServiceOrderUploadBundle.of(
                null,
                null,
                startDateDate,
                endDateDate,
                user.getId(),
                status,
                observation,
                ServiceOrderEquipmentUpload.of(
                        null,
                        equipment.getTagSerialNumber(),
                        equipment.getProductName(),
                        priority,
                        type,
                        user.getId(),
                        completionDate
                )
        );

        // The bundle is stored first, then the upload service is started.
        ServiceOrderUploadDAO.with(this).insertUpload(serviceOrderUploadBundle);
        ServiceStarter.of(this).serviceOrderUpload();

        // The activity finishes only through the callback run when the success dialog is
        // dismissed.
        MessageDialog.byActivity(this)
                .showSuccessWithDismiss(
                        getString(R.string.service_order_success_title),
                        getString(R.string.service_order_success_message),
                        () -> finishWithServiceOrder(serviceOrderUploadBundle)
                );
    }

    public void onClickSelectProduct(View view) {
        ActivityStarter.of(this).startCategoryList();
    }

    public void showStartDatePickerDialog(View view) {
        showDatePickerDialog(view, startDateField, "edit_txt_start_date");
    }

    public void showEndDatePickerDialog(View view) {
        showDatePickerDialog(view, endDateField, "edit_txt_end_date");
    }

    public void showCompletionDateDialog(View view) {
        showDatePickerDialog(view, completionDateField, "edit_txt_completion_date");
    }

    /**
     * The id string is used as the fragment tag. Picking a date writes it with formatDMY and
     * clears any earlier validation error on that field, so a corrected date no longer shows as
     * invalid.
     */
    public void showDatePickerDialog(View view, TextViewField field, String id) {
        DatePickerFragment datePicker = DatePickerFragment.of((v, year, month, day) -> {
            field.setText(DateFormatter.with(year, month, day).formatDMY());
            field.setError(null);
        });
        datePicker.show(getSupportFragmentManager(), id);
    }


    /**
     * Every field is checked rather than stopping at the first failure, so all errors are flagged
     * in one pass.
     */
    private boolean checkForErrors() {
        boolean hasError = false;

        // Only emptiness is checked; the order of the start and end dates is not compared. The
        // completion date is not validated here.
        if (startDateField.getText().isEmpty()) {
            startDateField.setError(getString(R.string.start_date));
            hasError = true;
        }

        if (endDateField.getText().isEmpty()) {
            endDateField.setError(getString(R.string.end_date));
            hasError = true;
        }

        // The call comes before || hasError so that short-circuiting never skips marking this
        // spinner once an earlier check has failed.
        hasError = isSpinnerWithError(serialNumber, getString(R.string.service_order_equipment_serial)) || hasError;
        hasError = isSpinnerWithError(responsibleUserField, getString(R.string.responsible_user)) || hasError;
        hasError = isSpinnerWithError(statusField, getString(R.string.status)) || hasError;
        hasError = isSpinnerWithError(priorityField, getString(R.string.priority)) || hasError;
        hasError = isSpinnerWithError(typeField, getString(R.string.type)) || hasError;

        return hasError;
    }

    /**
     * Position 0 is the prompt entry added in onCreate. The error is set on the displayed item
     * view, which is a TextView because the adapters use simple_spinner_item.
     */
    private boolean isSpinnerWithError(Spinner spinner, String message) {
        if (spinner.getSelectedItemPosition() == 0) {
            TextView selectedView = (TextView) spinner.getSelectedView();
            selectedView.setError(message);
            return true;
        } else return false;
    }

    /**
     * The caller reads the bundle from the result extra keyed by the fully qualified name of
     * ServiceOrderUploadBundle.
     */
    private void finishWithServiceOrder(ServiceOrderUploadBundle serviceOrderUploadBundle) {
        Intent intent = new Intent();
        intent.putExtra(ServiceOrderUploadBundle.class.getName(), serviceOrderUploadBundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Hides the soft keyboard, then performs the default back behavior. Since no result is set on
     * this path, the caller receives RESULT_CANCELED.
     */
    public void onClickBack(View view) {
        SoftKeyboard.forActivity(this).hide();
        super.onBackPressed();
    }
}
