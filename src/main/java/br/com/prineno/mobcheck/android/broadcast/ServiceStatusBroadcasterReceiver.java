/*
 * Tracks the latest status each sync service has broadcast and announces completion once none is
 * left running. Each broadcast from Broadcaster.broadcastServiceStatus updates a per-receiver map
 * keyed by ServiceType. After every update, if no entry is RUNNING, it shows a success toast and
 * sends a LocalBroadcastManager intent with BROADCAST_ACTION. It does not depend on any activity
 * after registration.
 */
package br.com.prineno.mobcheck.android.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.prineno.mobcheck.R;

import com.muddzdev.styleabletoast.StyleableToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ServiceStatusBroadcasterReceiver extends BroadcastReceiver {

    /**
     * Same text as this class name, but it is sent through LocalBroadcastManager, a separate
     * channel from the system broadcast this receiver is registered for.
     */
    public static final String BROADCAST_ACTION = "br.com.prineno.mobcheck.android.broadcast.ServiceStatusBroadcasterReceiver";
    private static final String LOG_TAG = ServiceStatusBroadcasterReceiver.class.getName();
    /**
     * Entries are overwritten but never removed, so a type keeps its last status for as long as
     * this receiver instance lives.
     */
    private final Map<ServiceType, ServiceStatus> statusByType = new HashMap<>();

    public static ServiceStatusBroadcasterReceiver of() {
        return new ServiceStatusBroadcasterReceiver();
    }

    public static ServiceStatusBroadcasterReceiver register(Activity activity) {
        ServiceStatusBroadcasterReceiver broadcasterReceiver = ServiceStatusBroadcasterReceiver.of();
        ContextCompat.registerReceiver(activity, broadcasterReceiver, new IntentFilter(ServiceStatusBroadcasterReceiver.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
        return broadcasterReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ServiceType serviceType = (ServiceType) intent.getSerializableExtra(ServiceType.class.getName());
        ServiceStatus serviceStatus = (ServiceStatus) intent.getSerializableExtra(ServiceStatus.class.getName());
        statusByType.put(serviceType, serviceStatus);

        // Example: LOGGED_USER and CATEGORY both report RUNNING. LOGGED_USER then reports DONE,
        // and CATEGORY is still running, so nothing happens. CATEGORY then reports DONE, the list
        // is empty, and the toast and local broadcast fire. Any later broadcast that leaves no
        // entry RUNNING fires them again.
        List<String> stillRunning = listRunningServices();
        if (stillRunning.isEmpty()) {

            StyleableToast.makeText(context, "Dados sincronizados com sucesso!", Toast.LENGTH_SHORT, R.style.toast_info).show();
            Intent appIntent = new Intent(ServiceStatusBroadcasterReceiver.BROADCAST_ACTION);
            LocalBroadcastManager.getInstance(context).sendBroadcast(appIntent);
        }
    }

    /**
     * Collects toLabel of every type whose latest status is RUNNING; the caller only checks
     * whether the list is empty.
     */
    private List<String> listRunningServices() {
        List<String> stillRunning = new ArrayList<>();
        for (Map.Entry<ServiceType, ServiceStatus> entry : statusByType.entrySet()) {
            if (entry.getValue() == ServiceStatus.RUNNING)
                stillRunning.add(entry.getKey().toLabel());
        }
        return stillRunning;
    }

}
