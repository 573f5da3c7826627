/*
 * Syncs maintenance parts in the background. Each handled intent broadcasts RUNNING for
 * MAINTENANCE_PART, fetches the part list from the endpoint, saves it through MaintenancePartDAO
 * on HTTP 200, and then broadcasts DONE.
 */
package br.com.prineno.mobcheck.maintenance.partReplacement;

import static java.net.HttpURLConnection.HTTP_OK;

import android.app.IntentService;
import android.content.Intent;

import br.com.prineno.mobcheck.android.broadcast.Broadcaster;
import br.com.prineno.mobcheck.android.broadcast.ServiceStatus;
import br.com.prineno.mobcheck.android.broadcast.ServiceType;
import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;
import br.com.prineno.mobcheck.utils.JsonUtil;

public class MaintenancePartService extends IntentService {

    public MaintenancePartService() {

        // The class name becomes the IntentService worker thread name.
        super(MaintenancePartService.class.getName());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onHandleIntent(final Intent intent) {

        Broadcaster.of(this).broadcastServiceStatus(ServiceType.MAINTENANCE_PART, ServiceStatus.RUNNING);

        final EndpointResponse response = EndpointConnection.get(this, "/mobile/maintenances/parts")
                .calculateHandledResponse();

        // Any other status leaves the stored parts unchanged, and DONE is broadcast in both cases.
        if (response.getResponseCode() == HTTP_OK) {

            MaintenancePartDAO.with(this).replaceAllWith(JsonUtil.listFromJson(
                    response.getContent(),
                    MaintenancePart.class));
        }

        Broadcaster.of(this).broadcastServiceStatus(ServiceType.MAINTENANCE_PART, ServiceStatus.DONE);
    }
}
