/*
 * Shows a title-less dialog that collects an e-mail address, validates it and posts a password
 * reset request to the endpoint off the UI thread. fromActivity wires the done button to
 * attemptRecoverPassword, which shows the activity's progress indicator before the request.
 * handlePasswordReset then receives the response, dismisses the dialog, shows a success message
 * for HTTP 200 or an error message for 400, broadcasts any other response, and hides the progress
 * indicator. Both static steps get the activity and dialog as arguments instead of reading
 * instance fields.
 */
package br.com.prineno.mobcheck.authentication.dialogs;

import android.app.Dialog;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;

import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.android.AsyncExecutor;
import br.com.prineno.mobcheck.android.broadcast.Broadcaster;
import br.com.prineno.mobcheck.android.dialogs.MessageDialog;
import br.com.prineno.mobcheck.authentication.LoginActivity;
import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;
import br.com.prineno.mobcheck.utils.SoftKeyboard;
import br.com.prineno.mobcheck.utils.validators.EmailValidator;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.net.HttpURLConnection;

@AllArgsConstructor(staticName = "of")
@Data
public final class PasswordResetDialog {

	private final LoginActivity activity;
	private final Dialog dialog;

	public static PasswordResetDialog fromActivity(final LoginActivity activity) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_password_recover);

		final EditText field = dialog.findViewById(R.id.edit_txt_email);
		// setFilters replaces any filters the layout set, so the 100-character cap is the only
		// one.
		field.setFilters(new InputFilter[] { new LengthFilter(100) });

		dialog.<Button>findViewById(R.id.dialog_button_done).setOnClickListener(v -> attemptRecoverPassword(activity, dialog));
		// Cancelling the dialog hides the activity's soft keyboard; the done path hides it through
		// SoftKeyboard instead.
		dialog.setOnCancelListener(d -> activity.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN));
		return PasswordResetDialog.of(activity, dialog);
	}

	private static void attemptRecoverPassword(final LoginActivity activity, final Dialog dialog) {
		final EditText field = dialog.findViewById(R.id.edit_txt_email);
		SoftKeyboard.forDialog(dialog).hide();
		final String email = field.getText().toString().trim();

		// The text was trimmed, so input made only of spaces counts as empty and gets the
		// required-field error.
		if (TextUtils.isEmpty(email)) {
			field.setError(activity.getString(R.string.login_error_field_required));
			field.requestFocus();
		} else if (!EmailValidator.of(email).isValid()) {
			field.setError(activity.getString(R.string.login_error_invalid_email));
			field.requestFocus();
		} else {
			// Both checks passed, so any error left from an earlier attempt is cleared before the
			// request starts.
			field.setError(null);

			activity.showProgress();

			// The address is sent on the POST through setEmailAuthorization, not read from the
			// dialog again later.
			final EndpointConnection connection = EndpointConnection.post(activity, "/mobile/password/reset").setEmailAuthorization(email);
			AsyncExecutor.of(connection::calculateResponse).execute(response -> handlePasswordReset(activity, dialog, email, response));
		}
	}

	private static void handlePasswordReset(final LoginActivity activity, final Dialog dialog, final String email, EndpointResponse response) {
		// The dialog may already have been closed while the request ran, so it is dismissed only
		// if still showing.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}

		switch (response.getResponseCode()) {
		case HttpURLConnection.HTTP_OK:
			MessageDialog.byActivity(activity)
				.showSuccess(activity.getString(R.string.login_dialog_password_recover_info_title)
					, activity.getString(R.string.login_dialog_password_recover_info_subtitle, email));
			break;

		case HttpURLConnection.HTTP_BAD_REQUEST:
			MessageDialog.byActivity(activity)
				.showError(activity.getString(R.string.password_reset_error_title)
					, activity.getString(R.string.password_reset_error_message, email));
			break;

		default:
			Broadcaster.of(activity).broadcastEndpointResponse(response);
		}

		// Runs after every branch, the broadcast default included, so the progress shown before
		// the request is always hidden.
		activity.dismissProgress();
	}

	public void show() {
		dialog.show();
	}

}
