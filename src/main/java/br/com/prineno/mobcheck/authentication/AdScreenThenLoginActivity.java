/*
 * Shows the ad screen layout, then after a two-second delay replaces itself with the login screen
 * via ActivityStarter.
 */
package br.com.prineno.mobcheck.authentication;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import br.com.prineno.mobcheck.ActivityStarter;
import br.com.prineno.mobcheck.R;

public class AdScreenThenLoginActivity extends FragmentActivity {

    private static final int DELAY_MILLIS = 2000;

    public AdScreenThenLoginActivity() {
        super(R.layout.activity_ad_screen);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The Handler is created on the main thread in onCreate, so the replacement runs there.
        new Handler().postDelayed(() -> ActivityStarter.of(this)
                .replaceWithLogin(), DELAY_MILLIS);
    }
}
