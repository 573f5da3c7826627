/*
 * Runs as an IntentService: onHandleIntent, on the service's worker thread, downloads the logged
 * user's service-order equipment list and replaces the local pending_inspections table with it.
 * The work is bracketed by RUNNING and DONE status broadcasts for PENDING_INSPECTIONS.
 * patchServiceOrder is a separate, synchronous call that sends one equipment patch to a service
 * order and returns the raw reply.
 */
package br.com.prineno.mobcheck.listPendingInspections;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.prineno.mobcheck.android.broadcast.Broadcaster;
import br.com.prineno.mobcheck.android.broadcast.ServiceStatus;
import br.com.prineno.mobcheck.android.broadcast.ServiceType;
import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;
import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;
import br.com.prineno.mobcheck.serviceOrder.upload.ServiceOrderEquipmentPatch;
import br.com.prineno.mobcheck.utils.JsonUtil;

import java.net.HttpURLConnection;

public class PendingInspectionService extends IntentService {

	private static final String LOG_TAG = PendingInspectionService.class.getName();

	public PendingInspectionService() {
		super("PendingInspectionService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// RUNNING is sent first, and DONE on every way out.
		Broadcaster.of(this).broadcastServiceStatus(ServiceType.PENDING_INSPECTIONS, ServiceStatus.RUNNING);

		Long loggedUserId = AuthenticationPreferences.fromContext(this).getLoggedUserId();
		// No logged user: abort the service
		if (loggedUserId.longValue() == 0L) {
			// DONE is still sent, so listeners that saw RUNNING also see the run end.
			Broadcaster.of(this).broadcastServiceStatus(ServiceType.PENDING_INSPECTIONS, ServiceStatus.DONE);
			return;
		}

		EndpointResponse response = EndpointConnection.get(this, "/web/service-order/equipments?resp_user_id=" + loggedUserId).calculateHandledResponse();

		// Any other response code leaves the local table as it was.
		if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
			PendingInspectionDAO.with(this).replaceAllWith(PendingInspection.listFromResponse(response));
		}

		Broadcaster.of(this).broadcastServiceStatus(ServiceType.PENDING_INSPECTIONS, ServiceStatus.DONE);
	}

	public String patchServiceOrder(Context context, ServiceOrderEquipmentPatch serviceOrderEquipmentPatch, String idServiceOrder) {
		Log.i("Log-App", "Body request: " + serviceOrderEquipmentPatch);
		Log.i("Log-App", "Json Body: " + JsonUtil.toJson(serviceOrderEquipmentPatch));

		// The reply content is returned whatever the response code, so callers must judge success
		// themselves. A null idServiceOrder throws here.
		EndpointResponse response = EndpointConnection.patch(context, "/web/service-order/" + idServiceOrder.toString()).writeString(JsonUtil.toJson(serviceOrderEquipmentPatch)).calculateHandledResponse();
		return response.getContent();
	}
}
