/*
 * Drives the login form: it validates the email and password fields, posts the credentials to the
 * authentication endpoint through AsyncExecutor, and maps the HTTP status either to a stored token
 * plus navigation or to an error dialog. onCreate builds the field and reset-dialog helpers that
 * the click handlers use, and onDestroy drops them. The register and password-recover buttons
 * clear field errors and the password before showing their dialogs.
 */
package br.com.prineno.mobcheck.authentication;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import br.com.prineno.mobcheck.ActivityStarter;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.android.AsyncExecutor;
import br.com.prineno.mobcheck.android.Preferences;
import br.com.prineno.mobcheck.android.ServiceStarter;
import br.com.prineno.mobcheck.android.activities.HandledActivity;
import br.com.prineno.mobcheck.android.dialogs.MessageDialog;
import br.com.prineno.mobcheck.authentication.dialogs.PasswordResetDialog;
import br.com.prineno.mobcheck.authentication.fields.LoginEmailField;
import br.com.prineno.mobcheck.authentication.fields.LoginPasswordField;
import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;
import br.com.prineno.mobcheck.utils.SoftKeyboard;

import java.net.HttpURLConnection;

public class LoginActivity extends HandledActivity {

    private LoginEmailField loginEmailField;
    private LoginPasswordField loginPasswordField;
    private PasswordResetDialog passwordResetDialog;

    public LoginActivity() {
        super(R.layout.activity_form_login);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        loginEmailField = LoginEmailField.fromActivity(this);
        loginPasswordField = LoginPasswordField.fromActivity(this);
        passwordResetDialog = PasswordResetDialog.fromActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loginEmailField = null;
        loginPasswordField = null;
        passwordResetDialog = null;
    }

    public void onClickButtonLogin(View view) {
        SoftKeyboard.forActivity(this).hide();

        // An invalid email stops here, before anything is saved or sent.
        if (!loginEmailField.isValid()) {
            return;
        }

        String loginEmail = loginEmailField.getText();
        // The email is saved before the password is checked, so it is kept even when the password
        // turns out invalid.
        Preferences.fromContext(LoginActivity.this).setLoginEmail(loginEmail);

        if (!loginPasswordField.isValid()) {
            return;
        }

        String loginPassword = loginPasswordField.getText();
        // Progress is shown before the request; handleLogin dismisses it after whichever branch
        // runs.
        super.showProgress();

        // The email goes into the authorization setting, and the password is written as the
        // request body.
        EndpointConnection endpointConnection = EndpointConnection.post(this, "/mobile/authentication")
            .setEmailAuthorization(loginEmail);

        // The lambda defers writing and reading the response to AsyncExecutor, whose callback
        // passes the result, together with the email, to handleLogin.
        AsyncExecutor.of(() -> endpointConnection.writeString(loginPassword).calculateResponse())
            .execute(endpointResponse -> handleLogin(loginEmail, endpointResponse));
    }

    private void handleLogin(String email, EndpointResponse endpointResponse) {
        switch (endpointResponse.getResponseCode()) {
            case HttpURLConnection.HTTP_OK:
                String content = endpointResponse.getContent();
                AuthenticationPreferences.fromContext(LoginActivity.this).setAccessToken(content);
                // Services are started with the new token in place, and the screen switch waits
                // half a second after that.
                ServiceStarter.of(LoginActivity.this).all();
                new Handler().postDelayed(() -> ActivityStarter.of(LoginActivity.this).replaceWithTagSearching(), 500);
                break;

            case HttpURLConnection.HTTP_UNAUTHORIZED:
                // One specific error code means the account is not yet active, and its message
                // names the email; every other 401 is reported as wrong credentials.
                if (endpointResponse.getError().equals("AUTHENTICATION_PENDING_USER_STATUS")) {
                    MessageDialog.byActivity(LoginActivity.this)
                        .showError(getString(R.string.authentication_title), getString(R.string.authentication_pending_status, email));
                } else {
                    MessageDialog.byActivity(LoginActivity.this)
                        .showError(getString(R.string.authentication_title), getString(R.string.authentication_incorrect_email_and_or_password));
                }
                break;

            case HttpURLConnection.HTTP_FORBIDDEN:
                MessageDialog.byActivity(LoginActivity.this)
                    .showError(getString(R.string.authentication_title), getString(R.string.authentication_email_without_permission));
                break;

            case HttpURLConnection.HTTP_UNAVAILABLE:
                MessageDialog.byActivity(LoginActivity.this)
                    .showError(getString(R.string.error_service_unavailable_title), getString(R.string.error_service_unavailable_message));
                break;

            case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                MessageDialog.byActivity(LoginActivity.this)
                    .showError(getString(R.string.error_unreachable_server_title), getString(R.string.error_unreachable_server_message));
                break;

            // Any other status, for example 500, is shown as a raw status code under a generic
            // title.
            default:
                MessageDialog.byActivity(LoginActivity.this)
                    .showError(getString(R.string.title_dialog_attention), "StatusCode: " + endpointResponse.getResponseCode());
                break;
        }

        // Runs after every branch, including success, so the progress indicator closes while the
        // delayed navigation is still pending.
        super.dismissProgress();
    }

    public void onClickButtonRegister(View view) {
        SoftKeyboard.forActivity(this).hide();
        clearFields();
        // Shows informational text with the success styling rather than as an error.
        MessageDialog.byActivity(this).showSuccess(getString(R.string.title_dialog_attention), "Para se cadastrar no MOB Inspeção acesse o site www.cadastro.example");
    }

    public void onClickButtonPasswordRecover(View view) {
        SoftKeyboard.forActivity(this).hide();
        clearFields();
        passwordResetDialog.show();
    }

    /**
     * Clears both fields' errors and the password text; the email stays filled.
     */
    private void clearFields() {
        loginEmailField.setError(null);
        loginPasswordField.setError(null);
        loginPasswordField.clearText();
    }
}
