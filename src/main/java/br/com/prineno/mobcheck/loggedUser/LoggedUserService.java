/*
 * Background service that fetches the current user from the /mobile/logged-user endpoint and
 * stores the result locally. onHandleIntent passes the endpoint request to AsyncExecutor, and its
 * response goes to handleLoggedUser. A user that cannot be parsed triggers a logout broadcast.
 * Otherwise the id, name, company id and remaining tag count are written to
 * AuthenticationPreferences.
 */
package br.com.prineno.mobcheck.loggedUser;

import android.app.IntentService;
import android.content.Intent;

import br.com.prineno.mobcheck.android.AsyncExecutor;
import br.com.prineno.mobcheck.android.broadcast.Broadcaster;
import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;
import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;

public class LoggedUserService extends IntentService {

    public LoggedUserService() {
        super("LoggedUserService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AsyncExecutor.of(EndpointConnection.get(this, "/mobile/logged-user")::calculateResponse)
                .execute(this::handleLoggedUser);
    }

    void handleLoggedUser(EndpointResponse response) {
        LoggedUser loggedUser = LoggedUser.fromJsonString(response.getContent());
        if (loggedUser == null) Broadcaster.of(this).broadcastLogout();
        else {
            AuthenticationPreferences preferences = AuthenticationPreferences.fromContext(this);
            preferences.setUserId(loggedUser.getId());
            preferences.setUserName(loggedUser.getName());
            preferences.setCompanyId(loggedUser.getCompanyId());
            // Email, phone, occupation and company name are not kept; the stored count is limit
            // minus enabled, e.g. 10 and 4 store 6.
            preferences.setRemainingTags(loggedUser.calculateRemainingTags());
        }
    }

}
