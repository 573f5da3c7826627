/*
 * Robolectric tests of app start. Host.launch opens the launcher activity, the splash screen.
 * Without a token, the splash screen goes through an ad screen to login after 2000 ms. With a
 * token the backend accepts, it first stores the logged user's id, name, company and remaining
 * tags in AuthenticationPreferences, then goes through a second ad screen to tag searching. With
 * no backend reachable, a stored session is kept and still leads to tag searching.
 */
package br.com.prineno.mobcheck.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.tag.TagSearchingActivity;
import host.Host;
import host.Network;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private Backend backend;

    @Before
    public void setUp() {
        Host.setUp();
        backend = Backend.start();
        Network.use(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void launcherStartsTheSplashScreenWithItsLayout() {
        Activity activity = Host.launch();

        assertTrue(activity instanceof SplashScreenActivity);
        // The root of the content view is the layout; its first child is expected to be the text
        // view with the app name, so reordering the layout breaks this assert.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.app_name), ((TextView) root.getChildAt(0)).getText().toString());
    }

    @Test
    public void withoutSessionTheAdScreenLeadsToLogin() {
        Host.launch();

        assertTrue(Host.next() instanceof AdScreenThenLoginActivity);
        // The ad screen moves on only after 2000 ms on the Host clock.
        Host.advance(2000);
        assertTrue(Host.next() instanceof LoginActivity);
    }

    @Test
    public void validTokenStoresTheUserThenTheAdScreenLeadsToTagSearching() {
        AuthenticationPreferences session = AuthenticationPreferences.fromContext(Host.app());
        session.setAccessToken(backend.tokenFor("ana@acme.example"));

        Host.launch();

        // These values come from the backend's seeded user and company, fetched during the splash
        // screen.
        assertEquals(Long.valueOf(10), session.getLoggedUserId());
        assertEquals("Ana Souza", session.getLoggedUserName());
        assertEquals(Long.valueOf(1), session.getLoggedUserCompanyId());
        assertEquals(Integer.valueOf(9), session.getRemainingTags()); // limit 10, one enabled tag that counts
        assertTrue(Host.next() instanceof AdScreenThenTagSearchingActivity);
        Host.advance(2000);
        assertTrue(Host.next() instanceof TagSearchingActivity);
    }

    @Test
    public void standInDownLeadsToTagSearchingKeepingTheSession() {
        AuthenticationPreferences session = AuthenticationPreferences.fromContext(Host.app());
        session.setAccessToken(backend.tokenFor("ana@acme.example"));
        // The user's id and name are set as if an earlier sync had stored them, since with no
        // backend the splash screen cannot fetch them.
        session.setUserId(10L);
        session.setUserName("Ana Souza");
        Network.use(null);

        Host.launch();

        // The ad screen is built by hand from the started intent so its started services can be
        // discarded before time is advanced.
        Intent ad = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(AdScreenThenTagSearchingActivity.class.getName(), ad.getComponent().getClassName());
        Robolectric.buildActivity(AdScreenThenTagSearchingActivity.class, ad).setup();
        // The sync services it starts are not run: with the stand-in down they belong to the sync tests.
        while (shadowOf(Host.app()).getNextStartedService() != null) ;
        Host.advance(2000);
        assertTrue(Host.next() instanceof TagSearchingActivity);
        // An unreachable backend must not log the user out or clear the stored name.
        assertTrue(session.isAuthenticated());
        assertEquals("Ana Souza", session.getLoggedUserName());
    }
}
