/*
 * Opens the transaction summary screen when Broadcaster.broadcastSyncSummary fires. It reads the
 * SyncSummaryVo from the SYNC_SUMMARY extra and passes it to ActivityStarter, using the activity
 * it was registered with. register filters on this class name and keeps the receiver unexported,
 * matching the action Broadcaster sets.
 */
package br.com.prineno.mobcheck.android.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import br.com.prineno.mobcheck.ActivityStarter;
import br.com.prineno.mobcheck.transaction.SyncSummaryVo;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class SyncSummaryBroadcasterReceiver extends BroadcastReceiver {

    public static final String SYNC_SUMMARY = "SYNC_SUMMARY";
    private final Activity activity;

    public static SyncSummaryBroadcasterReceiver of(Activity activity) {
        return new SyncSummaryBroadcasterReceiver(activity);
    }

    public static SyncSummaryBroadcasterReceiver register(Activity activity) {
        SyncSummaryBroadcasterReceiver broadcasterReceiver = SyncSummaryBroadcasterReceiver.of(activity);
        ContextCompat.registerReceiver(activity, broadcasterReceiver, new IntentFilter(SyncSummaryBroadcasterReceiver.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
        return broadcasterReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The cast relies on Broadcaster storing a SyncSummaryVo under SYNC_SUMMARY; a broadcast
        // without that extra yields null, which is passed on as is.
        SyncSummaryVo syncSummaryVo = (SyncSummaryVo) intent.getSerializableExtra(SYNC_SUMMARY);
        ActivityStarter.of(activity).startTransactionSummary(syncSummaryVo);
    }

}
