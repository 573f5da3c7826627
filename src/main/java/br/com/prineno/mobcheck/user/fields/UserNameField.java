/*
 * Wraps the activity's name input: fromActivity finds the EditText, caps typing at 40 characters
 * and builds the wrapper, getText returns the trimmed text, and isValid checks that trimmed value
 * and marks the field with an error and focus on the first failed rule.
 */
package br.com.prineno.mobcheck.user.fields;

import android.app.Activity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.utils.validators.StringValidator;
import lombok.Data;

/**
 * Lombok makes the all-args constructor private and exposes it as the static factory of(activity,
 * field), along with getters, equals, hashCode and toString.
 */
@Data(staticConstructor = "of")
public final class UserNameField {
	
	public static final String EXTRA_SAVED_NAME = "EXTRA_SAVED_NAME";
	private static final int NAME_MAX_LENGTH = 40;
	
	private final Activity activity;
	private final EditText field;
	
	public static UserNameField fromActivity(final Activity activity) {
		final EditText nameView = activity.findViewById(R.id.edit_txt_name);
		nameView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(NAME_MAX_LENGTH) });
		
		return of(activity, nameView);
	}
	
	public String getText() {
		return field.getText().toString().trim();
	}
	
	public void setText(String text) {
		field.setText(text);
	}
	
	public boolean isValid() {
		final String name = getText();
		// Clearing first means a name that now passes shows no error left over from an earlier
		// attempt.
		field.setError(null);
		
		if(TextUtils.isEmpty(name)) {
			field.setError(activity.getString(R.string.login_error_field_required));
			field.requestFocus();
			return false;
		}
		
		// The check runs on trimmed text, so " A " has length 1 and is rejected, while "Al"
		// passes.
		if(StringValidator.of(name).isLengthLessThan(2)) {
			field.setError(activity.getString(R.string.user_name_field_invalid));
			field.requestFocus();
			return false;
		}
		
		return true;
	}
}
