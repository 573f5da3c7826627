package br.com.prineno.mobcheck.authentication.fields;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.widget.EditText;

import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.android.Preferences;
import br.com.prineno.mobcheck.utils.validators.EmailValidator;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Este campo de login contem algumas regras para validacao:
 * <ul>
 * <li>Nao pode ser nulo</li>
 * <li>Nao pode ser vazio</li>
 * <li>Deve ser um e-mail valido</li>
 * <li>Tamanho maximo: 100</li>
 * </ul>
 * 
 */
@AllArgsConstructor(staticName = "of")
@Data
public final class LoginEmailField {

	private static final int EMAIL_MAX_LENGTH = 100;

	private final Activity activity;
	private final EditText field;

	public static LoginEmailField fromActivity(final Activity activity) {
		final EditText field = activity.findViewById(R.id.edit_txt_email);
		field.setFilters(new InputFilter[] { new LengthFilter(EMAIL_MAX_LENGTH) });
		// The filter is set before the stored login email, so a stored value over 100 characters
		// is cut to 100.
		field.setText(Preferences.fromContext(activity).getLoginEmail());
		return LoginEmailField.of(activity, field);
	}

	public String getText() {
		// Trimmed, so input of only spaces counts as empty in isValid.
		return field.getText().toString().trim();
	}

	/**
	 * Valida o campo login e define mensagem de erro caso necessario.
	 */
	public boolean isValid() {
		// Checks run in order: empty first, then format. A failure sets the error and focuses the
		// field. Success clears any earlier error.
		final String email = getText();
		if (TextUtils.isEmpty(email)) {
			setError(activity.getString(R.string.login_error_field_required));
			field.requestFocus();
			return false;
		} else if (!EmailValidator.of(email).isValid()) {
			setError(activity.getString(R.string.login_error_invalid_email));
			field.requestFocus();
			return false;
		}
		setError(null);
		return true;
	}

	public void setError(String errorMessage) {
		field.setError(errorMessage);
	}

}
