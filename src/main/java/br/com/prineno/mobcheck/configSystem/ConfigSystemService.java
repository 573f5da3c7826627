/*
 * Background job that downloads the system configuration and stores it. Each intent broadcasts
 * RUNNING and fetches /mobile/config-system. On HTTP 200 it parses the body into ConfigSystem
 * objects and replaces the whole system_configuration table with them, then broadcasts DONE.
 */
package br.com.prineno.mobcheck.configSystem;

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

public class ConfigSystemService extends IntentService {
    /**
     * The name given to IntentService names its worker thread, where intents are handled one at a
     * time.
     */
    public ConfigSystemService() {
        super(ConfigSystemService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Broadcaster.of(this).broadcastServiceStatus(ServiceType.CONFIG_SYSTEM, ServiceStatus.RUNNING);

        EndpointResponse r = EndpointConnection.get(this, "/mobile/config-system").calculateHandledResponse();
        // Any code other than 200 leaves the stored configuration as it was, while a 200 with an
        // empty list empties the table.
        switch (r.getResponseCode()) {
            case HttpURLConnection.HTTP_OK:
                List<ConfigSystem> configSystemList = JsonUtil.listFromJson(r.getContent(), ConfigSystem.class);
                ConfigSystemDAO dao = ConfigSystemDAO.with(this);
                dao.replaceAllWith(configSystemList);
                break;
        }
        // DONE follows both outcomes, so the status alone does not tell listeners whether anything
        // was stored.
        Broadcaster.of(this).broadcastServiceStatus(ServiceType.CONFIG_SYSTEM, ServiceStatus.DONE);
    }
}
