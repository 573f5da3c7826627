// Part of the NFC tag stand-in: takes the place of Robolectric's ShadowNfcAdapter, whose foreground dispatch stays disabled after the screen enables it again and stays on while the screen is paused; here, as on the phone, the screen that enabled it last gets the tags until it disables it or is paused.
package device;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;

import androidx.test.runner.lifecycle.ActivityLifecycleCallback;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

/** Registered in robolectric.properties; NfcTagStandIn.touch delivers to getEnabledActivity() unless it is getDisabledActivity(). */
@Implements(NfcAdapter.class)
public class ForegroundDispatch extends ShadowNfcAdapter {

    /** The system ends a screen's foreground dispatch when the screen is paused, whatever the screen did. */
    private final ActivityLifecycleCallback pauseEndsDispatch = (activity, stage) -> {
        if (stage == Stage.PAUSED && getEnabledActivity() == activity) disableForegroundDispatch(activity);
    };

    @Implementation
    @Override
    protected void enableForegroundDispatch(Activity activity, PendingIntent intent, IntentFilter[] filters, String[][] techLists) {
        super.enableForegroundDispatch(activity, intent, filters, techLists);
        ReflectionHelpers.setField(ShadowNfcAdapter.class, this, "disabledActivity", null);
        ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback(pauseEndsDispatch);
    }
}
