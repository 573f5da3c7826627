/*
 * Wraps the company name EditText. It caps input at 127 characters and returns trimmed text.
 * isValid clears the previous error, then rejects an empty value or one StringValidator finds
 * shorter than 2, setting a message and moving focus to the field.
 */
package br.com.prineno.mobcheck.user.fields;

import android.app.Activity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.utils.validators.StringValidator;

import lombok.Value;

@Value(staticConstructor = "of")
public class UserCompanyField {

    public static final String EXTRA_SAVED_COMPANY = "EXTRA_SAVED_COMPANY";
    private static final int COMPANY_MAX_LENGTH = 127;

    Activity activity;
    EditText field;

    public static UserCompanyField fromActivity(Activity activity) {
        EditText field = activity.findViewById(R.id.edit_txt_company);
        // setFilters replaces any filters set in the layout with just this length cap.
        field.setFilters(new InputFilter[]{
          new InputFilter.LengthFilter(COMPANY_MAX_LENGTH)
        });

        return UserCompanyField.of(activity, field);
    }

    public String getText() {
        return this.field.getText().toString().trim();
    }

    public void setText(String text) {
        this.field.setText(text);
    }

    public boolean isValid() {
        String companyStr = this.getText();

        // Clearing the error first means a corrected value drops the message from the last
        // attempt.
        this.field.setError(null);

        if (TextUtils.isEmpty(companyStr)) {
            this.field.setError(this.activity.getString(R.string.login_error_field_required));
            this.field.requestFocus();
            return false;
        }

        // The length is measured on trimmed text, so " X " is reduced to "X" (length 1), which is
        // below 2 and gets the invalid message.
        if (StringValidator.of(companyStr).isLengthLessThan(2)) {
            this.field.setError(
              this.activity
                .getString(R.string.user_company_field_invalid)
            );
            this.field.requestFocus();
            return false;
        }

        return true;
    }

}
