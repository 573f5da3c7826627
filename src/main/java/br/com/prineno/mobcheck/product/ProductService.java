/*
 * Synchronizes the local product catalogue with the server from the IntentService's
 * onHandleIntent. It broadcasts RUNNING, fetches /mobile/products, and on HTTP 200 replaces the
 * stored products with the parsed list. DONE is broadcast afterwards whatever the response code
 * was, so listeners cannot tell success from failure by status alone.
 */
package br.com.prineno.mobcheck.product;

import android.app.IntentService;
import android.content.Intent;

import br.com.prineno.mobcheck.android.broadcast.Broadcaster;
import br.com.prineno.mobcheck.android.broadcast.ServiceStatus;
import br.com.prineno.mobcheck.android.broadcast.ServiceType;
import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;

import java.net.HttpURLConnection;
import java.util.List;

public class ProductService extends IntentService {

    private static final String LOG_TAG = ProductService.class.getName();

    public ProductService() {
        super(ProductService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Broadcaster.of(this).broadcastServiceStatus(ServiceType.PRODUCT, ServiceStatus.RUNNING);

        EndpointConnection conn = EndpointConnection.get(this, "/mobile/products");
        EndpointResponse resp = conn.calculateHandledResponse();

        // Any other response code leaves the stored products untouched.
        if (resp.getResponseCode() == HttpURLConnection.HTTP_OK) {
            List<Product> products = Product.listFromResponse(resp);
            ProductDAO productDAO = ProductDAO.with(this);
            productDAO.replaceAllWith(products);
        }

        // broadcast status done
        Broadcaster.of(this).broadcastServiceStatus(ServiceType.PRODUCT, ServiceStatus.DONE);
    }
}
