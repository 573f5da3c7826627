/*
 * States a sync service reports through Broadcaster.broadcastServiceStatus;
 * ServiceStatusBroadcasterReceiver treats only RUNNING as unfinished.
 */
package br.com.prineno.mobcheck.android.broadcast;

public enum ServiceStatus {

    RUNNING,
    DONE

}
