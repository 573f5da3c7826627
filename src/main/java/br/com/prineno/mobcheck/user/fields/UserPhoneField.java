/*
 * Wraps the phone input: fromActivity caps the text at 15 characters, adds a PhoneInputFilter and
 * a PhoneTextWatcher, and resolves both error messages once. isValid checks the trimmed text for
 * presence and then against a formatted pattern, and extractNumbersOnly passes the same trimmed
 * text to PhoneFormatter to build the value stored on registration.
 */
package br.com.prineno.mobcheck.user.fields;

import android.app.Activity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.utils.AppPattern;
import br.com.prineno.mobcheck.utils.PhoneFormatter;
import lombok.Data;

@Data(staticConstructor = "of")
public final class UserPhoneField {
	
	private static final int PHONE_MAX_LENGTH = 15;
	public static final String EXTRA_SAVED_PHONE = "EXTRA_SAVED_PHONE";
	
	private final EditText field;
	/**
	 * Both messages are resolved in fromActivity, so isValid can run without holding the Activity.
	 */
	private final String requiredError;
	private final String invalidError;
	
	public static UserPhoneField fromActivity(final Activity activity) {
		final EditText phoneView = activity.findViewById(R.id.edit_txt_phone);
		phoneView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PHONE_MAX_LENGTH), new PhoneInputFilter() });
		phoneView.addTextChangedListener(PhoneTextWatcher.of(phoneView));
		
		return of(phoneView, activity.getString(R.string.login_error_field_required), 
				activity.getString(R.string.user_phone_field_invalid));
	}
	
	public String getText() {
		return field.getText().toString().trim();
	}
	
	public String extractNumbersOnly() {
		return PhoneFormatter.of(getText()).extractNumbersOnly();
	}
	
	public void setText(String text) {
		field.setText(text);
	}
	
	public boolean isValid() {
		final String phone = getText();
		field.setError(null);
		
		if(TextUtils.isEmpty(phone)) {
			field.setError(requiredError);
			field.requestFocus();
			return false;
		}
		
		if(!isValidPhone(phone)) {
			field.setError(invalidError);
			field.requestFocus();
			return false;
		}
		
		return true;
	}
	
	// A full-length number has a five-digit prefix, shorter ones a four-digit prefix
	private boolean isValidPhone(String phone) {
		// "(11) 91234-5678" is 15 characters and uses the five-digit pattern, and "(11) 1234-5678"
		// is 14 and uses the four-digit one. Any other length falls to the second pattern, which
		// matches only 14 characters, so it fails.
		if(phone.length() == PHONE_MAX_LENGTH)
			return AppPattern.withRegex("^\\(\\d{2}\\) \\d{5}-\\d{4}$").matches(phone);
		return AppPattern.withRegex("^\\(\\d{2}\\) \\d{4}-\\d{4}$").matches(phone);
	}
}
