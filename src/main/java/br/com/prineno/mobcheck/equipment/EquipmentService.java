/*
 * Background worker that refreshes the local equipment table from the server. It broadcasts
 * RUNNING, GETs /mobile/equipments, and on HTTP 200 parses the JSON body into Equipment objects
 * and passes them to EquipmentDAO.replaceAllWith.
 */
package br.com.prineno.mobcheck.equipment;

import android.app.IntentService;
import android.content.Intent;

import br.com.prineno.mobcheck.android.broadcast.Broadcaster;
import br.com.prineno.mobcheck.android.broadcast.ServiceStatus;
import br.com.prineno.mobcheck.android.broadcast.ServiceType;
import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;
import br.com.prineno.mobcheck.utils.JsonUtil;

import java.net.HttpURLConnection;

public class EquipmentService extends IntentService {


    public EquipmentService() { super(EquipmentService.class.getName()); }

    @Override
    protected void onHandleIntent(Intent intent) {
        Broadcaster.of(this).broadcastServiceStatus(ServiceType.EQUIPMENT, ServiceStatus.RUNNING);

        EndpointResponse response = EndpointConnection.get(this, "/mobile/equipments")
                .calculateHandledResponse();

        // Any status other than 200 leaves the local table untouched.
        if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
            EquipmentDAO
                    .with(this)
                    .replaceAllWith(JsonUtil.listFromJson(response.getContent(), Equipment.class));
        }

        // DONE is broadcast after both success and failure, so the status alone does not say
        // whether data changed.
        Broadcaster.of(this).broadcastServiceStatus(ServiceType.EQUIPMENT, ServiceStatus.DONE);
    }
}
