/*
 * Background worker that sends the service order uploads still pending in the local database to
 * the server and marks them as sent. The DAO reads the bundles, upload posts them as one JSON
 * array, and the server's returned ids are written back to those bundles by position.
 */
package br.com.prineno.mobcheck.serviceOrder.upload;

import android.app.IntentService;
import android.content.Intent;

import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.utils.JsonUtil;

import java.util.List;

public class ServiceOrderUploadService extends IntentService {

    public ServiceOrderUploadService() {
        super(ServiceOrderUploadService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        List<ServiceOrderUploadBundle> bundles = ServiceOrderUploadDAO.with(this)
                .listUploadBundles();

        // If upload throws, the update below is never reached, so the rows keep a null
        // uploaded_at_millis and are listed again on the next run.
        List<Long> uploadedIds = upload(bundles);

        ServiceOrderUploadDAO.with(this)
                .updateWithResults(bundles, uploadedIds);
    }

    /**
     * The response must be a JSON array of Long ids in the same order as the bundles sent.
     */
    private List<Long> upload(List<ServiceOrderUploadBundle> bundles) {
        List<Long> uploadedIds = JsonUtil.listFromJson(EndpointConnection.post(this,
                "/mobile/service-order/upload")
                .writeString(JsonUtil.toJson(bundles))
                .calculateHandledResponse()
                .getContent(),
                Long.class);

        return uploadedIds;
    }
}
