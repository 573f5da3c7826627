/*
 * Refreshes the local users table from the company-users endpoint, as an IntentService. It
 * broadcasts RUNNING for ServiceType.USER, then runs the request synchronously on the service's
 * worker thread. On a 200 reply it parses the JSON list into User objects and replaces the stored
 * users. It then broadcasts DONE after both a 200 and any other reply.
 */
package br.com.prineno.mobcheck.user;

import android.app.IntentService;
import android.content.Intent;

import br.com.prineno.mobcheck.android.broadcast.Broadcaster;
import br.com.prineno.mobcheck.android.broadcast.ServiceStatus;
import br.com.prineno.mobcheck.android.broadcast.ServiceType;
import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;
import br.com.prineno.mobcheck.utils.JsonUtil;

import java.net.HttpURLConnection;
import java.util.List;

public class UserService extends IntentService {

    public UserService() {
        // IntentService uses this name for its worker thread.
        super(UserService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Broadcaster.of(this).broadcastServiceStatus(
          ServiceType.USER
          , ServiceStatus.RUNNING
        );

        EndpointResponse endpointResponse = EndpointConnection
          .get(UserService.this, "/web/company-users")
          .calculateHandledResponse();

        // A non-200 reply skips parsing and leaves the stored users untouched, yet DONE is still
        // broadcast below.
        if (endpointResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
            List<User> users = JsonUtil.listFromJson(
              endpointResponse.getContent()
              , User.class
            );
            UserDAO.with(this).replaceAllWith(users);

        }

        Broadcaster.of(this).broadcastServiceStatus(
          ServiceType.USER
          , ServiceStatus.DONE
        );
    }

}
