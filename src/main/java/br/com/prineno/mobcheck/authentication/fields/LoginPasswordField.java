/*
 * Wraps the login screen's password field, capping input at 100 characters and validating the
 * trimmed text. isValid sets an error and moves focus to the field, returning false, when the text
 * is empty or fails the minimum-length check, and clears the error otherwise.
 */
package br.com.prineno.mobcheck.authentication.fields;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.widget.EditText;

import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.utils.validators.StringValidator;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor(staticName = "of")
@Data
public final class LoginPasswordField {

	private static final int PASSWORD_MAX_LENGTH = 100;

	private final Activity activity;
	private final EditText field;

	public static LoginPasswordField fromActivity(final Activity activity) {
		final EditText field = activity.findViewById(R.id.edit_txt_password);
		field.setFilters(new InputFilter[] { new LengthFilter(PASSWORD_MAX_LENGTH) });
		return LoginPasswordField.of(activity, field);
	}

	public String getText() {
		// Trimming means "  abcd  " is both validated and returned as "abcd".
		return field.getText().toString().trim();
	}

	/**
	 * Valida o campo login e define mensagem de erro caso necessario.
	 */
	public boolean isValid() {
		final String password = getText();

		if (TextUtils.isEmpty(password)) {
			setError(activity.getString(R.string.login_error_field_required));
			field.requestFocus();
			return false;
		} else if (StringValidator.of(password).isLengthLessThan(4)) {
			setError(activity.getString(R.string.login_error_invalid_password));
			field.requestFocus();
			return false;
		}
		setError(null);
		return true;
	}

	public void setError(final String errorMessage) {
		field.setError(errorMessage);
	}

	public void clearText() {
		// Empties the field's editable text in place, leaving its length filter set.
		field.getText().clear();
	}
}
