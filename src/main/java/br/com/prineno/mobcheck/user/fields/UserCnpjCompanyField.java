/*
 * Wraps the CNPJ company EditText. It caps input at 127 characters, returns trimmed text, and in
 * isValid clears the old error, then marks an empty or CnpjValidator-rejected value with an error
 * message and focus.
 */
package br.com.prineno.mobcheck.user.fields;

import android.app.Activity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.utils.validators.CnpjValidator;

import lombok.Value;

@Value(staticConstructor = "of")
public class UserCnpjCompanyField {

    public static final String EXTRA_SAVED_CNPJ_COMPANY = "EXTRA_SAVED_CNPJ_COMPANY";
    private static final int COMPANY_MAX_LENGTH = 127;

    Activity activity;
    EditText field;

    public static UserCnpjCompanyField fromActivity(Activity activity) {
        EditText field = activity.findViewById(R.id.edit_txt_cnpj_company);
        // setFilters replaces any filters from the layout, leaving only this length cap.
        field.setFilters(new InputFilter[]{
          new InputFilter.LengthFilter(COMPANY_MAX_LENGTH)
        });

        return UserCnpjCompanyField.of(activity, field);
    }

    public String getText() {
        return this.field.getText().toString().trim();
    }

    public void setText(String text) {
        this.field.setText(text);
    }

    public boolean isValid() {
        String companyCnpjStr = this.getText();

        // The old error is cleared first so that a value which now passes loses its stale message.
        this.field.setError(null);

        if (TextUtils.isEmpty(companyCnpjStr)) {
            this.field.setError(this.activity.getString(R.string.login_error_field_required));
            this.field.requestFocus();
            return false;
        }

        // The CNPJ check runs on the trimmed text, after the empty check has already ruled out
        // blank input.
        if (!CnpjValidator.of(companyCnpjStr).isCNPJ()) {
            this.field.setError(
              this.activity
                .getString(R.string.user_cnpj_company_field_invalid)
            );
            this.field.requestFocus();
            return false;
        }

        return true;
    }

}
