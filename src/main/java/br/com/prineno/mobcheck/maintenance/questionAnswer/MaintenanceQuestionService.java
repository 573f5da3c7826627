/*
 * Background worker that downloads the maintenance question list and stores it locally. It
 * broadcasts RUNNING before the request and DONE afterwards. IntentService runs onHandleIntent on
 * a worker thread, one intent at a time.
 */
package br.com.prineno.mobcheck.maintenance.questionAnswer;

import android.app.IntentService;
import android.content.Intent;

import br.com.prineno.mobcheck.android.broadcast.Broadcaster;
import br.com.prineno.mobcheck.android.broadcast.ServiceStatus;
import br.com.prineno.mobcheck.android.broadcast.ServiceType;
import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;
import br.com.prineno.mobcheck.utils.JsonUtil;

import java.net.HttpURLConnection;

public class MaintenanceQuestionService extends IntentService {

    public MaintenanceQuestionService() {
        super(MaintenanceQuestionService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Broadcaster.of(this)
                   .broadcastServiceStatus(ServiceType.MAINTENANCE_QUESTION, ServiceStatus.RUNNING);

        final EndpointResponse endpointResponse = EndpointConnection.get(this, "/mobile/maintenances/questions")
                                                                    .calculateHandledResponse();

        // Only HTTP 200 replaces stored questions; any other code keeps the current table
        // untouched.
        if (endpointResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
            MaintenanceQuestionDAO.with(this)
                                  .replaceAllWith(JsonUtil.listFromJson(endpointResponse.getContent(),
                                                                        MaintenanceQuestion.class));
        }

        // DONE is broadcast for success and non-200 responses alike, so the status alone does not
        // show whether data changed; if an earlier step throws, this line is not reached.
        Broadcaster.of(this)
                   .broadcastServiceStatus(ServiceType.MAINTENANCE_QUESTION, ServiceStatus.DONE);
    }
}
