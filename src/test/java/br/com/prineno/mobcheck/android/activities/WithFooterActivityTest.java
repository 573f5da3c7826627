/*
 * Robolectric tests of the footer shown on TagSearchingActivity. They cover four behaviors: the
 * activity's uncaught-error handler passes errors on to the handler that was installed before it;
 * a connectivity broadcast triggers a health probe that marks the footer offline; long presses on
 * the URL title switch between the two base URLs; and share opens a chooser. setUp signs in with a
 * token the backend issued before starting the screen, so the footer starts in its online state.
 */
package br.com.prineno.mobcheck.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.ViewsWithText;
import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;
import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.tag.TagSearchingActivity;
import host.Host;
import host.Network;

@RunWith(RobolectricTestRunner.class)
public class WithFooterActivityTest {

    private Backend backend;
    private TagSearchingActivity screen;

    @Before
    public void setUp() {
        Host.setUp();
        backend = Backend.start();
        Network.use(backend);
        AuthenticationPreferences.fromContext(Host.app()).setAccessToken(backend.tokenFor("ana@acme.example"));
        screen = Host.start(new Intent(Host.app(), TagSearchingActivity.class));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void anUncaughtErrorIsHandedOnToThePlatformsHandler() {
        // Kept so the finally block can restore it and later tests run with the JVM's usual
        // handler.
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // The recorder is installed before a second activity starts, so the handler that activity
        // installs finds the recorder as the one to hand errors on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn.add(error));
        try {
            Host.start(new Intent(Host.app(), TagSearchingActivity.class));
            Throwable error = new IllegalStateException();
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
            // Exactly one entry equal to the thrown error shows that the error is passed on once
            // and unchanged.
            assertEquals(List.of(error), handedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
    }

    @Test
    public void healthProbeSetsTheFooterOnlineOrOffline() {
        // Baseline: online, full opacity and clickable, so the later asserts prove a change.
        View user = screen.findViewById(R.id.layout_menu_user), refresh = screen.findViewById(R.id.layout_menu_refresh);
        assertEquals(View.GONE, screen.findViewById(R.id.app_status_offline).getVisibility());
        assertEquals(1f, user.getAlpha(), 0f);
        assertTrue(refresh.isClickable());

        // With no backend routed, the probe that the connectivity broadcast triggers cannot reach
        // anything and reports offline.
        Network.use(null);
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.drain();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.app_status_offline).getVisibility());
        assertEquals(screen.getString(R.string.app_status_offline), ((TextView) screen.findViewById(R.id.menu_url_title)).getText().toString());
        // Offline dims the user and refresh items to half opacity and makes neither clickable.
        assertEquals(0.5f, user.getAlpha(), 0f);
        assertEquals(0.5f, refresh.getAlpha(), 0f);
        assertFalse(user.isClickable() || refresh.isClickable());
    }

    @Test
    public void longPressOnTheUrlTitleSwitchesBetweenPrdAndHml() {
        TextView title = screen.findViewById(R.id.menu_url_title);

        // The title text changes at once on the long press, before any queued work is drained.
        title.performLongClick();
        assertEquals(EndpointConnection.BASE_URL_HML, title.getText().toString());
        Host.drain();
        title.performLongClick();
        assertEquals(EndpointConnection.BASE_URL_PRD, title.getText().toString());
        // EndpointConnection.IS_HML is static, so the test ends on PRD and leaves it false for the
        // tests that follow.
        assertFalse(EndpointConnection.IS_HML);
    }

    @Test
    public void shareOpensTheChooser() {
        ViewsWithText.find(screen, "Compartilhar").performClick();

        // The share item starts an ACTION_CHOOSER intent that carries the plain-text ACTION_SEND
        // intent in EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
    }
}
