/*
 * Validates a password that may be left unchanged: both EditTexts are looked up and capped at 100
 * characters, and isValid accepts the pair when both are blank after trimming. If either has text,
 * the same rules as the required password apply in the same order: password present, at least 4
 * characters, confirmation equal. When both are blank, getPassword returns an empty string.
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
public final class UserPasswordOptionalField {
	
	private static final int PASSWORD_MAX_LENGTH = 100;
	
	private final Activity activity;
	private final EditText password;
	private final EditText confirmation;
	
	public static UserPasswordOptionalField fromActivity(final Activity activity) {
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
		// Both errors are cleared so a stale message does not survive a pass or a move of the
		// error to the other field.
		password.setError(null);
		confirmation.setError(null);
		
		final String pass = getPassword();
		final String conf = getConfirmation();
		
		// Both fields left blank: the password is not being changed
		if(TextUtils.isEmpty(pass) && TextUtils.isEmpty(conf))
			return true;
		
		// This is reached only when the confirmation has text and the password does not, e.g. ""
		// and "abcd", so the error goes on the password field.
		if(TextUtils.isEmpty(pass)) {
			password.setError(activity.getString(R.string.login_error_field_required));
			password.requestFocus();
			return false;
		}
		
		if(StringValidator.of(pass).isLengthLessThan(4)) {
			password.setError(activity.getString(R.string.login_error_invalid_password));
			password.requestFocus();
			return false;
		}
		
		// A filled password with an empty confirmation fails here. For example "abcd" against ""
		// is rejected, while "abcd" against "abcd " is accepted because both values are trimmed.
		if(!conf.equals(pass)) {
			confirmation.setError(activity.getString(R.string.login_error_confirmation_password_not_same));
			confirmation.requestFocus();
			return false;
		}
		
		return true;
	}
}
