/*
 * Shows the ad screen layout, starts the services ServiceStarter groups under allExceptLoggedUser,
 * and after two seconds replaces itself with tag searching.
 */
package br.com.prineno.mobcheck.authentication;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import br.com.prineno.mobcheck.ActivityStarter;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.android.ServiceStarter;

public class AdScreenThenTagSearchingActivity extends FragmentActivity {

    private static final int DELAY_MILLIS = 2000;

    public AdScreenThenTagSearchingActivity() {
        super(R.layout.activity_ad_screen);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Services are started right away, before the delay, so they run while the ad screen is
        // shown.
        ServiceStarter.of(this).allExceptLoggedUser();

        new Handler().postDelayed(() -> ActivityStarter.of(this)
            .replaceWithTagSearching(), DELAY_MILLIS);
    }
}
