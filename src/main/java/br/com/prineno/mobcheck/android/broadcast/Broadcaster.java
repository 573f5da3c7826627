/*
 * Sends app-internal broadcasts for sync summaries, endpoint errors, logout and service progress.
 * Each intent uses the matching receiver's class name as its action, the same string each
 * receiver's register method filters on. setPackage limits delivery to this app's own package.
 */
package br.com.prineno.mobcheck.android.broadcast;

import android.content.Context;
import android.content.Intent;

import br.com.prineno.mobcheck.endpoint.EndpointResponse;
import br.com.prineno.mobcheck.transaction.SyncSummaryVo;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Data
public final class Broadcaster {

    private final Context context;

    public static Broadcaster of(Context context) {
        return new Broadcaster(context);
    }

    public void broadcastSyncSummary(SyncSummaryVo syncSummaryVo) {
        // SyncSummaryBroadcasterReceiver reads this extra back with getSerializableExtra, so
        // SyncSummaryVo must be serializable.
        Intent intent = new Intent(SyncSummaryBroadcasterReceiver.class.getName());
        intent.setPackage(context.getPackageName());
        intent.putExtra(SyncSummaryBroadcasterReceiver.SYNC_SUMMARY, syncSummaryVo);
        context.sendBroadcast(intent);
    }

    public void broadcastEndpointResponse(EndpointResponse response) {
        Intent intent = new Intent(EndpointBroadcasterReceiver.class.getName());
        intent.setPackage(context.getPackageName());
        // Only the HTTP status code travels; EndpointBroadcasterReceiver chooses its message from
        // that code alone.
        intent.putExtra(EndpointBroadcasterReceiver.RESPONSE_CODE, response.getResponseCode());
        context.sendBroadcast(intent);
    }

    public void broadcastLogout() {
        Intent intent = new Intent(LogoutBroadcasterReceiver.class.getName());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void broadcastServiceStatus(ServiceType serviceType, ServiceStatus serviceStatus) {
        Intent intent = new Intent(ServiceStatusBroadcasterReceiver.class.getName());
        intent.setPackage(context.getPackageName());
        // The enum class names serve as extra keys, matching the keys
        // ServiceStatusBroadcasterReceiver reads.
        intent.putExtra(ServiceType.class.getName(), serviceType);
        intent.putExtra(ServiceStatus.class.getName(), serviceStatus);
        context.sendBroadcast(intent);
    }

}
