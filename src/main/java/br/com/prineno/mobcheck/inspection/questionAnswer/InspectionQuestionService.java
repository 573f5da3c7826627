/*
 * Background service that refreshes the stored inspection questions from the server. IntentService
 * runs onHandleIntent off the main thread, where it broadcasts RUNNING, fetches the questions
 * endpoint, replaces the table on an HTTP 200 and broadcasts DONE.
 */
package br.com.prineno.mobcheck.inspection.questionAnswer;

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

public class InspectionQuestionService extends IntentService {

    public InspectionQuestionService() {
        super(InspectionQuestionService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Broadcaster.of(this).broadcastServiceStatus(ServiceType.INSPECTION_QUESTION, ServiceStatus.RUNNING);

        EndpointResponse endpointResponse = EndpointConnection.get(this, "/mobile/inspections/questions").calculateHandledResponse();

        // Any other status skips the replacement, so the previously stored questions stay in
        // place.
        if (endpointResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
            final List<InspectionQuestion> inspectionQuestionList =
                JsonUtil.listFromJson(endpointResponse.getContent(), InspectionQuestion.class);

            InspectionQuestionDAO
                .with(this)
                .replaceAllWith(inspectionQuestionList);
        }

        // DONE is broadcast whether or not the fetch succeeded, so listeners can't tell the
        // outcome from it.
        Broadcaster.of(this).broadcastServiceStatus(ServiceType.INSPECTION_QUESTION, ServiceStatus.DONE);
    }

}
