/*
 * Edits the logged-in user's profile. On a first create it fetches the logged user in the
 * background, caches id, name, company and remaining tags in AuthenticationPreferences, and fills
 * the form. A recreated activity instead restores the fields from the saved bundle. Save validates
 * the form, PUTs its JSON to the same logged-user path and, on 200, stores the new name and
 * finishes with RESULT_OK. Each request shows progress first, and its handler dismisses it.
 */
package br.com.prineno.mobcheck.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.android.AsyncExecutor;
import br.com.prineno.mobcheck.android.activities.HandledActivity;
import br.com.prineno.mobcheck.android.broadcast.Broadcaster;
import br.com.prineno.mobcheck.android.bundles.ReadingBundle;
import br.com.prineno.mobcheck.android.bundles.WritingBundle;
import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;
import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;
import br.com.prineno.mobcheck.loggedUser.LoggedUser;
import br.com.prineno.mobcheck.user.fields.UserUpdateFields;
import br.com.prineno.mobcheck.user.fields.UserUpdateVo;
import br.com.prineno.mobcheck.utils.SoftKeyboard;

import java.net.HttpURLConnection;

public class UserUpdateActivity extends HandledActivity {

    private static final String LOG_TAG = UserUpdateActivity.class.getName();

    private UserUpdateFields userUpdateFields;

    public UserUpdateActivity() {
        super(R.layout.activity_form_user_update);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fields must be bound before restoreState; on a first launch savedInstanceState is
        // null.
        this.userUpdateFields = UserUpdateFields.fromActivity(this);

        ReadingBundle readingBundle = ReadingBundle.of(savedInstanceState);

        this.userUpdateFields
          .restoreState(readingBundle);

        // The fetch runs only when there is no saved state, so a rotation does not reload the
        // profile over restored edits.
        if (savedInstanceState == null) {
            super.showProgress();
            // The connection is created now on the UI thread; its calculateResponse method
            // reference is what the executor runs in the background, and its result goes to
            // handleLoggedUser.
            AsyncExecutor.of(
              (EndpointConnection
                .get(UserUpdateActivity.this, "/mobile/logged-user")::calculateResponse)
            ).execute(
              (EndpointResponse endpointResponse) -> UserUpdateActivity.this.handleLoggedUser(endpointResponse)
            );
        }
    }

    /**
     * A null parse result broadcasts a logout instead of filling the form; both branches then set
     * RESULT_OK and dismiss the progress.
     */
    private void handleLoggedUser(EndpointResponse endpointResponse) {
        LoggedUser loggedUser = LoggedUser.fromJsonString(endpointResponse.getContent());
        if (loggedUser == null) {
            Broadcaster.of(this).broadcastLogout();
        } else {
            AuthenticationPreferences authenticationPreferences = AuthenticationPreferences
              .fromContext(this);
            authenticationPreferences.setUserId(loggedUser.getId());
            authenticationPreferences.setUserName(loggedUser.getName());
            authenticationPreferences.setCompanyId(loggedUser.getCompanyId());
            // Remaining tags are computed from the logged user and cached with the identity
            // values.
            authenticationPreferences.setRemainingTags(loggedUser.calculateRemainingTags());

            this.userUpdateFields.loadLoggedUser(loggedUser);

            // The company name is written straight into the edit_txt_company view rather than
            // through UserUpdateFields.
            TextView textView = this.findViewById(R.id.edit_txt_company);
            textView.setText(loggedUser.getCompanyName());
        }
        setResult(Activity.RESULT_OK);
        super.dismissProgress();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        WritingBundle writingBundle = WritingBundle.of(outState);

        this.userUpdateFields
          .putIntoBundle(writingBundle);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden every time the screen leaves the foreground, not only on save or
        // back.
        SoftKeyboard.forActivity(this).hide();
    }

    @SuppressWarnings("unused")
    public void onClickButtonSave(View view) {
        SoftKeyboard.forActivity(this).hide();
        if (!this.userUpdateFields.isValid()) {
            return;
        }

        // Progress is shown only once validation passes; rejected input returns without it.
        super.showProgress();

        final UserUpdateVo userUpdateVo = this.userUpdateFields.calculateUserUpdate();
        // The PUT connection is built here, and the executor writes the JSON and reads the
        // response in the background.
        final EndpointConnection endpointConnection = EndpointConnection
          .put(UserUpdateActivity.this, "/mobile/logged-user");
        AsyncExecutor.of(
          () -> endpointConnection
            .writeString(userUpdateVo.calculateJson())
            .calculateHandledResponse()
        ).execute(
          (EndpointResponse endpointResponse) -> UserUpdateActivity.this
            .handleUpdateLoggedUser(endpointResponse, userUpdateVo.getName())
        );
    }

    /**
     * On a 200, caches the submitted name as the user name, then closes the screen with RESULT_OK.
     * Any other answer only dismisses the progress and keeps the form.
     */
    private void handleUpdateLoggedUser(final EndpointResponse endpointResponse, String userUpdateVoName) {
        if (endpointResponse.getResponseCode() != HttpURLConnection.HTTP_OK) {
            super.dismissProgress();
            return;
        }
        AuthenticationPreferences authenticationPreferences = AuthenticationPreferences
          .fromContext(this);
        // Only the name is cached locally; the other submitted values are not written to the
        // preferences.
        authenticationPreferences.setUserName(userUpdateVoName);
        super.dismissProgress();
        // setResult comes before finish so the calling screen receives RESULT_OK.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @SuppressWarnings("unused")
    public void onClickBack(View view) {
        SoftKeyboard.forActivity(this).hide();
        super.onBackPressed();
    }

}
