/*
 * Wraps the email EditText. It caps input at 100 characters and returns trimmed text. isValid
 * clears the old error, then flags an empty value or one that EmailValidator rejects. Two more
 * methods show server-reported errors (email taken, email invalid) on the same field without
 * running validation.
 */
package br.com.prineno.mobcheck.user.fields;

import android.app.Activity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.utils.validators.EmailValidator;

import lombok.Value;

@Value(staticConstructor = "of")
public class UserEmailField {

    public static final String EXTRA_SAVED_EMAIL = "EXTRA_SAVED_EMAIL";
    private static final int EMAIL_MAX_LENGTH = 100;

    Activity activity;
    EditText field;

    public static UserEmailField fromActivity(Activity activity) {
        EditText field = activity.findViewById(R.id.edit_txt_email);
        // setFilters replaces any layout filters with only the 100-character cap.
        field.setFilters(new InputFilter[]{
          new InputFilter.LengthFilter(EMAIL_MAX_LENGTH)
        });
        return UserEmailField.of(activity, field);
    }

    public String getText() {
        return this.field.getText().toString().trim();
    }

    public void setText(String text) {
        this.field.setText(text);
    }

    public boolean isValid() {
        String email = this.getText();

        // The error is cleared before checking, so each call shows only the result of this pass.
        this.field.setError(null);

        if (TextUtils.isEmpty(email)) {
            this.field.setError(this.activity.getString(R.string.login_error_field_required));
            this.field.requestFocus();
            return false;
        }

        // Validation runs on the trimmed text, after blank input was already caught.
        if (!EmailValidator.of(email).isValid()) {
            this.field.setError(this.activity.getString(R.string.login_error_invalid_email));
            this.field.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * This server error is set outside isValid, so the next isValid call clears it before checking
     * again.
     */
    public void emailExistsError() {
        this.field.setError(this.activity.getString(R.string.user_register_email_exists));
        this.field.requestFocus();
    }

    public void invalidEmailError() {
        this.field.setError(this.activity.getString(R.string.user_register_email_invalid));
        this.field.requestFocus();
    }

}
