package br.com.prineno.mobcheck.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.prineno.mobcheck.R;
import host.Host;
import host.Network;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
        Network.use(null);
    }

    @Test
    public void launcherStartsTheSplashScreenWithItsLayout() {
        Activity activity = Host.launch();

        assertTrue(activity instanceof SplashScreenActivity);
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.app_name), ((TextView) root.getChildAt(0)).getText().toString());
    }
}
