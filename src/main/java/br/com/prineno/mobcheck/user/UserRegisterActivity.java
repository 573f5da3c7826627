/*
 * Runs the user registration form. UserRegisterFields is bound in onCreate, restored from the
 * saved bundle, and written back in onSaveInstanceState. On save, the fields are validated and
 * turned into a UserRegisterVo, and a non-cancelable agreement dialog appears. Only the agree
 * button posts the JSON to the register endpoint on the background executor, with the email set as
 * authorization. The handler turns known 400 error codes into email field errors and, on 200,
 * shows a success dialog whose dismissal replaces this screen with login.
 */
package br.com.prineno.mobcheck.user;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import br.com.prineno.mobcheck.ActivityStarter;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.android.AsyncExecutor;
import br.com.prineno.mobcheck.android.activities.HandledActivity;
import br.com.prineno.mobcheck.android.bundles.ReadingBundle;
import br.com.prineno.mobcheck.android.bundles.WritingBundle;
import br.com.prineno.mobcheck.android.dialogs.MessageDialog;
import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;
import br.com.prineno.mobcheck.user.fields.UserRegisterFields;
import br.com.prineno.mobcheck.user.fields.UserRegisterVo;
import br.com.prineno.mobcheck.utils.SoftKeyboard;

import java.net.HttpURLConnection;

public class UserRegisterActivity extends HandledActivity {

    private static final String LOG_TAG = UserRegisterActivity.class.getName();

    private UserRegisterFields userRegisterFields;

    public UserRegisterActivity() {
        super(R.layout.activity_form_user_register);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fields must be bound before restoreState runs; ReadingBundle wraps
        // savedInstanceState, which is null on a first launch.
        this.userRegisterFields = UserRegisterFields.fromActivity(this);

        ReadingBundle readingBundle = ReadingBundle.of(savedInstanceState);

        this.userRegisterFields
          .restoreState(readingBundle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        WritingBundle writingBundle = WritingBundle.of(outState);

        this.userRegisterFields
          .putIntoBundle(writingBundle);
    }

    @SuppressWarnings("unused")
    public void onClickButtonSave(View view) {
        // The keyboard is hidden before validation, so it goes away even when the form is
        // rejected.
        SoftKeyboard.forActivity(this).hide();
        if (!this.userRegisterFields.isValid()) {
            return;
        }

        // The value object is taken from the fields now and held final, so the agree listener
        // sends exactly what passed validation.
        final UserRegisterVo userRegisterVo = this.userRegisterFields.calculateUserRegister();

        Dialog dialog = new Dialog(UserRegisterActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_agreement);
        // Because the dialog is not cancelable, back or an outside touch cannot close it; only the
        // two buttons can.
        dialog.setCancelable(false);
        Button btnDisagree = dialog.findViewById(R.id.dialog_button_disagree);
        // Disagreeing only closes the dialog: nothing is sent and the form keeps its values.
        btnDisagree.setOnClickListener(v -> dialog.dismiss());

        Button btnAgree = dialog.findViewById(R.id.dialog_button_agree);
        btnAgree.setOnClickListener(v -> {
            dialog.dismiss();
            registerUser(userRegisterVo);
        });

        dialog.show();
    }

    private void registerUser(UserRegisterVo userRegisterVo) {
        // The progress shown here is dismissed at the start of handleUserRegister, whatever the
        // response.
        super.showProgress();

        EndpointConnection endpointConnection = EndpointConnection
          .post(UserRegisterActivity.this, "/mobile/users/register")
          .setEmailAuthorization(userRegisterVo.getEmail());
        // The write and the response call run in the executor's task; the execute callback gets
        // the response plus the name captured now and passes both to handleUserRegister.
        AsyncExecutor.of(
          () -> endpointConnection
            .writeString(userRegisterVo.calculateJson())
            .calculateHandledResponse()
        ).execute(
          (EndpointResponse endpointResponse) -> this.handleUserRegister(endpointResponse, userRegisterVo.getName())
        );
    }

    private void handleUserRegister(
      final EndpointResponse endpointResponse
      , String userRegisterVoName
    ) {
        super.dismissProgress();

        // A 400 chooses the email field message by error code; any other code leaves the form
        // without a message, and the method returns before the 200 check.
        if (endpointResponse.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
            switch (endpointResponse.getError()) {
                case "USER_REGISTER_EMAIL_EXISTS":
                    this.userRegisterFields.getUserEmailField().emailExistsError();
                    break;
                case "USER_REGISTER_EMAIL_INVALID":
                    this.userRegisterFields.getUserEmailField().invalidEmailError();
                    break;
            }
            return;
        }

        // A code other than 400 or 200 only clears the progress and leaves the form open.
        if (endpointResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
            MessageDialog
              .byActivity(UserRegisterActivity.this)
              .showSuccessWithDismiss(
                getString(R.string.user_register_success_title)
                , getString(R.string.user_register_success_message, userRegisterVoName)
                , () -> ActivityStarter.of(this).replaceWithLogin()
              );
        }
    }

    @SuppressWarnings("unused")
    public void onClickBack(View view) {
        // The keyboard is hidden before the default back handling.
        SoftKeyboard.forActivity(this).hide();
        super.onBackPressed();
    }

}
