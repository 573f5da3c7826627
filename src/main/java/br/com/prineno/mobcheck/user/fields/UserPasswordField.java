/*
 * Handles the password and its confirmation as one unit: fromActivity finds both EditTexts and
 * caps each at 100 characters. isValid checks in a fixed order (password present, at least 4
 * characters, confirmation equal) and stops at the first failure, putting the error on the field
 * at fault. Only getPassword is public, so callers get the password and never the confirmation.
 */
package br.com.prineno.mobcheck.user.fields;

import android.app.Activity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.utils.validators.StringValidator;
import lombok.Data;

@Data(staticConstructor = "of")
public final class UserPasswordField {
	
	private static final int PASSWORD_MAX_LENGTH = 100;
	
	private final Activity activity;
	private final EditText password;
	private final EditText confirmation;
	
	public static UserPasswordField fromActivity(final Activity activity) {
		final EditText password = activity.findViewById(R.id.edit_txt_password);
		final EditText confirmation = activity.findViewById(R.id.edit_txt_password_confirmation);
		password.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_MAX_LENGTH) });
		confirmation.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_MAX_LENGTH) });
		
		return of(activity, password, confirmation);
	}
	
	public String getPassword() {
		return password.getText().toString().trim();
	}
	
	private String getConfirmation() {
		return confirmation.getText().toString().trim();
	}
	
	public boolean isValid() {
		// Both errors are cleared because an earlier attempt may have left its message on either
		// field.
		password.setError(null);
		confirmation.setError(null);
		
		final String pass = getPassword();
		final String conf = getConfirmation();
		
		if(TextUtils.isEmpty(pass)) {
			password.setError(activity.getString(R.string.login_error_field_required));
			password.requestFocus();
			return false;
		}
		
		// For example "abc" (3 characters) fails here and "abcd" passes.
		if(StringValidator.of(pass).isLengthLessThan(4)) {
			password.setError(activity.getString(R.string.login_error_invalid_password));
			password.requestFocus();
			return false;
		}
		
		// Both values are trimmed before the comparison, so "abcd " matches "abcd". The comparison
		// is case-sensitive, and an empty confirmation fails here as a mismatch.
		if(!conf.equals(pass)) {
			confirmation.setError(activity.getString(R.string.login_error_confirmation_password_not_same));
			confirmation.requestFocus();
			return false;
		}
		
		return true;
	}
}
