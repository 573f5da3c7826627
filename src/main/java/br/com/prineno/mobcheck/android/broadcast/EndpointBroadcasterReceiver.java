/*
 * Turns an HTTP status code broadcast by Broadcaster.broadcastEndpointResponse into user feedback
 * on the activity it was registered for. For 401, it shows a dialog whose dismissal clears the
 * access token and replaces the screen with login. 403 shows an error dialog, while 503, 504 and
 * any other code show short error toasts. The activity is held for the receiver's lifetime and is
 * used for strings, dialogs and navigation.
 */
package br.com.prineno.mobcheck.android.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import br.com.prineno.mobcheck.ActivityStarter;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.android.dialogs.MessageDialog;
import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;

import com.muddzdev.styleabletoast.StyleableToast;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import java.net.HttpURLConnection;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class EndpointBroadcasterReceiver extends BroadcastReceiver {

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    private final Activity activity;

    public static EndpointBroadcasterReceiver of(Activity activity) {
        return new EndpointBroadcasterReceiver(activity);
    }

    public static EndpointBroadcasterReceiver register(Activity activity) {
        EndpointBroadcasterReceiver broadcasterReceiver = EndpointBroadcasterReceiver.of(activity);
        // Not exported, so only broadcasts from this app match; the action is this class name, as
        // set by Broadcaster. The returned instance is what a later unregisterReceiver call needs.
        ContextCompat.registerReceiver(activity, broadcasterReceiver, new IntentFilter(EndpointBroadcasterReceiver.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
        return broadcasterReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields 0, which matches no case and falls through to the generic
        // status-code toast.
        int responseCode = intent.getIntExtra(RESPONSE_CODE, 0);

        switch (responseCode) {
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                MessageDialog.byActivity(activity).showErrorWithDismiss(
                        activity.getString(R.string.error_unauthenticated_title),
                        activity.getString(R.string.error_unauthenticated_message),
                        () -> {
                            // Runs only when the dialog is dismissed, so the token stays stored
                            // while the message is on screen.
                            AuthenticationPreferences.fromContext(activity).setAccessToken(null);
                            ActivityStarter.of(activity).replaceWithLogin();
                        }
                );
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                MessageDialog.byActivity(activity).showError(
                        activity.getString(R.string.error_unauthorized_title),
                        activity.getString(R.string.error_unauthorized_message));
                break;
            case HttpURLConnection.HTTP_UNAVAILABLE:
                StyleableToast.makeText(activity, activity.getString(R.string.error_service_unavailable_message), Toast.LENGTH_SHORT, R.style.toast_error) .show();
                break;
            case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                StyleableToast.makeText(activity, activity.getString(R.string.error_unreachable_server_message), Toast.LENGTH_SHORT, R.style.toast_error).show();
                break;
            // Every code not listed above, including 0 and success codes, ends up here.
            default:
                StyleableToast.makeText(activity, activity.getString(R.string.error_status_code_message), Toast.LENGTH_SHORT, R.style.toast_error).show();
                break;
        }
    }

}
