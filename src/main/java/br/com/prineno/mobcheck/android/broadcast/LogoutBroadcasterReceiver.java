/*
 * Ends the session when Broadcaster.broadcastLogout fires. It clears the stored access token and
 * replaces the registered activity with the login screen, with no dialog, unlike the 401 path in
 * EndpointBroadcasterReceiver. register filters on this class name, which is the action
 * Broadcaster uses, and keeps the receiver unexported.
 */
package br.com.prineno.mobcheck.android.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import br.com.prineno.mobcheck.ActivityStarter;
import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class LogoutBroadcasterReceiver extends BroadcastReceiver {

    private final Activity activity;

    public static LogoutBroadcasterReceiver of(Activity activity) {
        return new LogoutBroadcasterReceiver(activity);
    }

    public static LogoutBroadcasterReceiver register(Activity activity) {
        LogoutBroadcasterReceiver broadcasterReceiver = LogoutBroadcasterReceiver.of(activity);
        ContextCompat.registerReceiver(activity, broadcasterReceiver, new IntentFilter(LogoutBroadcasterReceiver.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
        return broadcasterReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The token is cleared before navigating, so the login screen never sees a stale token.
        AuthenticationPreferences.fromContext(activity).setAccessToken(null);
        ActivityStarter.of(activity).replaceWithLogin();
    }

}
