/*
 * Background job that fetches custom answers from the server and saves them through
 * CustomAnswerDAO. It broadcasts RUNNING before the request and DONE after it under the
 * CUSTOM_ANSWER service type.
 */
package br.com.prineno.mobcheck.inspection.customAnswer;

import android.app.IntentService;
import android.content.Intent;

import br.com.prineno.mobcheck.android.broadcast.Broadcaster;
import br.com.prineno.mobcheck.android.broadcast.ServiceStatus;
import br.com.prineno.mobcheck.android.broadcast.ServiceType;
import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;
import br.com.prineno.mobcheck.utils.JsonUtil;

import java.net.HttpURLConnection;

public class CustomAnswerService extends IntentService {

    public CustomAnswerService() {
        super(CustomAnswerService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Broadcaster.of(this).broadcastServiceStatus(ServiceType.CUSTOM_ANSWER, ServiceStatus.RUNNING);
        String url = "/mobile/inspection-custom-answer";
        EndpointResponse res = EndpointConnection.get(this, url).calculateHandledResponse();

        // Only a 200 response reaches the database, so a failed request keeps the answers stored
        // earlier; DONE is sent either way.
        if (res.getResponseCode() == HttpURLConnection.HTTP_OK) {
            CustomAnswerDAO.with(this).replaceAllWith(JsonUtil.listFromJson(res.getContent(), CustomAnswer.class));
        }

        Broadcaster.of(this).broadcastServiceStatus(ServiceType.CUSTOM_ANSWER, ServiceStatus.DONE);
    }
}
