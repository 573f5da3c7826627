/*
 * Background sync that downloads inspection types and then inspection-type attributes from the
 * server, replacing each local table with the downloaded list. The work runs on the IntentService
 * worker thread, one intent at a time. Status broadcasts mark it RUNNING before the first request
 * and DONE after the second.
 */
package br.com.prineno.mobcheck.inspectionType;

import android.app.IntentService;
import android.content.Intent;

import br.com.prineno.mobcheck.android.broadcast.Broadcaster;
import br.com.prineno.mobcheck.android.broadcast.ServiceStatus;
import br.com.prineno.mobcheck.android.broadcast.ServiceType;
import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;

import java.net.HttpURLConnection;
import java.util.List;

public class InspectionTypeService extends IntentService {

    public InspectionTypeService() {
        super("InspectionTypeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Broadcaster.of(this)
                .broadcastServiceStatus(ServiceType.INSPECTION_TYPE, ServiceStatus.RUNNING);

        //Get Inspection Type

        final EndpointResponse inspectionTypeResponse = EndpointConnection.get(
                this, "/mobile/inspectionTypes").calculateHandledResponse();

        // Only a 200 response replaces local data; any other code keeps the stored inspection
        // types.
        if (inspectionTypeResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
            List<InspectionType> inspectionTypeList = InspectionType.listFrom(inspectionTypeResponse);
            InspectionTypeDAO.with(this).replaceAllWith(inspectionTypeList);
        }

        //Get Inspection Type Attribute

        final EndpointResponse inspectionTypeAttributeResponse = EndpointConnection.get(this,
                "/mobile/inspectionTypes/inspection-type-attribute").calculateHandledResponse();

        // The attribute request runs even if the first one failed, and only its own status code
        // decides whether attributes are replaced.
        if (inspectionTypeAttributeResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
            List<InspectionTypeAttribute> inspectionTypeAttributeList = InspectionTypeAttribute.listFrom(inspectionTypeAttributeResponse);
            InspectionTypeAttributeDAO.with(this).replaceAllWith(inspectionTypeAttributeList);
        }

        // DONE is sent after both attempts whatever their status codes, so listeners cannot learn
        // from it whether either download succeeded.
        Broadcaster.of(this)
                .broadcastServiceStatus(ServiceType.INSPECTION_TYPE, ServiceStatus.DONE);
    }

}
