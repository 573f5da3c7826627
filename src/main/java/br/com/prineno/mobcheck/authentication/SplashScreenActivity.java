/*
 * Checks the stored session at startup by fetching the logged user, then routes to the next
 * screen. A 503 or 504 skips any update and goes to tag searching with whatever preferences are
 * already stored. Any other status parses the body: no user clears every session preference and
 * leads to login, while a user refreshes the stored id, name, company and remaining tags before
 * tag searching.
 */
package br.com.prineno.mobcheck.authentication;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import br.com.prineno.mobcheck.ActivityStarter;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.android.AsyncExecutor;
import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;
import br.com.prineno.mobcheck.loggedUser.LoggedUser;

import java.net.HttpURLConnection;

public class SplashScreenActivity extends FragmentActivity {

    public SplashScreenActivity() {
        super(R.layout.activity_splash_screen);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        EndpointConnection endpointConnection = EndpointConnection.get(SplashScreenActivity.this, "/mobile/logged-user");

        // The request runs through AsyncExecutor, and its response comes back to handleLoggedUser.
        AsyncExecutor.of(endpointConnection::calculateResponse)
            .execute(this::handleLoggedUser);
    }

    private void handleLoggedUser(EndpointResponse endpointResponse) {
        switch (endpointResponse.getResponseCode()) {
            case HttpURLConnection.HTTP_UNAVAILABLE:
            // A server that is down or unreachable is treated as offline use, not as signed out,
            // so the token is kept.
            case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                ActivityStarter.of(this)
                        .replaceWithAdScreenThenTagSearching();
                break;

            default:
                String rawLoggedUser = endpointResponse.getContent();
                LoggedUser loggedUser = LoggedUser.fromJsonString(rawLoggedUser);
                AuthenticationPreferences preferences = AuthenticationPreferences.fromContext(this);
                // A body that parses to no user clears the session including the token, so
                // isAuthenticated then reports false.
                if (loggedUser == null) {
                    preferences.setUserId(null);
                    preferences.setUserName(null);
                    preferences.setCompanyId(null);
                    preferences.setRemainingTags(null);
                    preferences.setAccessToken(null);
                    ActivityStarter.of(this)
                            .replaceWithAdScreenThenLogin();
                } else {
                    preferences.setUserId(loggedUser.getId());
                    preferences.setUserName(loggedUser.getName());
                    preferences.setCompanyId(loggedUser.getCompanyId());
                    preferences.setRemainingTags(loggedUser.calculateRemainingTags());
                    ActivityStarter.of(this)
                            .replaceWithAdScreenThenTagSearching();
                }
                break;
        }
    }
}
