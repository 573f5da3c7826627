/*
 * Wraps the occupation input the same way the name input is wrapped: fromActivity limits typing to
 * 100 characters, getText trims, and isValid rejects blank or one-character text, setting the
 * error message and moving focus to the field.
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
public final class UserOccupationField {
	
	public static final String EXTRA_SAVED_OCCUPATION = "EXTRA_SAVED_OCCUPATION";
	private static final int OCCUPATION_MAX_LENGTH = 100;
	
	private final Activity activity;
	private final EditText field;
	
	public static UserOccupationField fromActivity(final Activity activity) {
		final EditText occupationView = activity.findViewById(R.id.edit_txt_occupation);
		occupationView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(OCCUPATION_MAX_LENGTH) });
		
		return of(activity, occupationView);
	}
	
	public String getText() {
		return field.getText().toString().trim();
	}
	
	public void setText(String text) {
		field.setText(text);
	}
	
	public boolean isValid() {
		final String occupation = getText();
		// Resetting the error first keeps a message from an earlier failed check from staying on a
		// value that is now valid.
		field.setError(null);
		
		if(TextUtils.isEmpty(occupation)) {
			field.setError(activity.getString(R.string.login_error_field_required));
			field.requestFocus();
			return false;
		}
		
		// Length is measured after trimming, so " x " counts as 1 character and fails, while "TI"
		// passes.
		if(StringValidator.of(occupation).isLengthLessThan(2)) {
			field.setError(activity.getString(R.string.user_occupation_field_invalid));
			field.requestFocus();
			return false;
		}
		
		return true;
	}
}
