/*
 * Background service that fetches categories from the endpoint and, on HTTP 200, replaces all
 * stored categories. It broadcasts RUNNING before the request and DONE after it, whatever the
 * response.
 */
package br.com.prineno.mobcheck.category;

import android.app.IntentService;
import android.content.Intent;

import br.com.prineno.mobcheck.android.broadcast.Broadcaster;
import br.com.prineno.mobcheck.android.broadcast.ServiceStatus;
import br.com.prineno.mobcheck.android.broadcast.ServiceType;
import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;

import java.net.HttpURLConnection;

public class CategoryService extends IntentService {

	public CategoryService() {
		super("CategoryService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Broadcaster.of(this).broadcastServiceStatus(ServiceType.CATEGORY, ServiceStatus.RUNNING);
		EndpointConnection connection = EndpointConnection.get(this, "/mobile/categories");
		final EndpointResponse response = connection.calculateHandledResponse();
		// Any other status leaves the stored categories unchanged.
		if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
			CategoryDAO.with(this).replaceAllWith(Category.listFromResponse(response));
		}
		// Sent on failure as well, so listeners waiting on the category sync are always told it
		// ended.
		Broadcaster.of(this).broadcastServiceStatus(ServiceType.CATEGORY, ServiceStatus.DONE);
	}
}
