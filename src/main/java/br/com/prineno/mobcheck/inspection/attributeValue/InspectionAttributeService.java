/*
 * Background job that fetches inspection attributes from the server and stores them locally. Each
 * handled intent broadcasts RUNNING, requests the endpoint, replaces the stored attributes only on
 * HTTP 200, then broadcasts DONE. IntentService runs these intents one at a time on a worker
 * thread.
 */
package br.com.prineno.mobcheck.inspection.attributeValue;

import android.app.IntentService;
import android.content.Intent;

import br.com.prineno.mobcheck.android.broadcast.Broadcaster;
import br.com.prineno.mobcheck.android.broadcast.ServiceStatus;
import br.com.prineno.mobcheck.android.broadcast.ServiceType;
import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;
import br.com.prineno.mobcheck.utils.JsonUtil;

import java.net.HttpURLConnection;

public class InspectionAttributeService extends IntentService {
    public InspectionAttributeService() {
        super(InspectionAttributeService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Broadcaster.of(this).broadcastServiceStatus(ServiceType.INSPECTION_ATTRIBUTE, ServiceStatus.RUNNING);

        String url = "/mobile/inspections/attributes";
        EndpointResponse res = EndpointConnection.get(this, url).calculateHandledResponse();

        // Any other response code leaves the stored rows as they were, and DONE is still sent
        // below.
        if (res.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InspectionAttributeDAO.with(this).replaceAllWith(JsonUtil.listFromJson(res.getContent(), InspectionAttribute.class));
        }

        Broadcaster.of(this).broadcastServiceStatus(ServiceType.INSPECTION_ATTRIBUTE, ServiceStatus.DONE);
    }
}
