/*
 * Runs one synchronisation pass on IntentService's worker thread each time it is started. It reads
 * all pending bundles, posts them as one JSON array, and writes the returned results back to the
 * local rows. A row is marked uploaded only if the reply includes a result for it.
 */
package br.com.prineno.mobcheck.maintenance.upload;

import android.app.IntentService;
import android.content.Intent;

import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.utils.JsonUtil;

import java.util.List;

public class MaintenanceUploadService extends IntentService {

    public MaintenanceUploadService() { super(MaintenanceUploadService.class.getName()); }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<MaintenanceUploadBundle> bundles = MaintenanceUploadDAO.with(this).listUploadBundles();
        // Called even when bundles is empty; no check skips the request.
        List<MaintenanceUploadResult> results = upload(bundles);
        MaintenanceUploadDAO.with(this).updateWithResults(results);
    }

    private List<MaintenanceUploadResult> upload(List<MaintenanceUploadBundle> bundles) {
        return JsonUtil.listFromJson(EndpointConnection.post(this, "/mobile/maintenances/upload")
                .writeString(JsonUtil.toJson(bundles))
                .calculateHandledResponse()
                .getContent(), MaintenanceUploadResult.class);
    }

}
