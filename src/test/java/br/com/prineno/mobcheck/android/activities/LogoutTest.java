/*
 * Robolectric tests of how a session ends: the footer's logout, a 401 reply, a logged-user service
 * that finds no user, and the messages for refused, unreachable and 504 replies. Each test runs
 * Host, a fresh Backend routed through Network, and an AuthenticationPreferences built from the
 * app context, so the test reads the same session the screens write. signedInAs stores a token
 * before opening TagSearchingActivity. Host.drain after each click or service run lets the queued
 * work and broadcasts finish before the assertions read their effects.
 */
package br.com.prineno.mobcheck.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.ViewsWithText;
import br.com.prineno.mobcheck.android.Preferences;
import br.com.prineno.mobcheck.android.broadcast.Broadcaster;
import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;
import br.com.prineno.mobcheck.authentication.LoginActivity;
import br.com.prineno.mobcheck.category.CategoryService;
import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;
import br.com.prineno.mobcheck.loggedUser.LoggedUserService;
import br.com.prineno.mobcheck.tag.TagSearchingActivity;
import host.Host;
import host.Network;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    /**
     * Started in setUp and stopped in tearDown, so each test sees only the tokens and rows it
     * created itself.
     */
    private Backend backend;
    private AuthenticationPreferences session;

    @Before
    public void setUp() {
        Host.setUp();
        backend = Backend.start();
        Network.use(backend);
        session = AuthenticationPreferences.fromContext(Host.app());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The token is written before the activity starts, so the screen opens with a session in
     * place. A string the backend never issued, such as "revoked", gets an unauthenticated reply,
     * and the second and third tests rely on that.
     */
    private TagSearchingActivity signedInAs(String token) {
        session.setAccessToken(token);
        return Host.start(new Intent(Host.app(), TagSearchingActivity.class));
    }

    /**
     * Reads a text view of the most recent dialog; if no dialog was shown, getLatestDialog is null
     * and this fails with a NullPointerException rather than an assertion message.
     */
    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void footerLogoutClearsTheTokenEndsTheSessionAndOpensLogin() {
        // Two tokens for the same user act as two phones, so the end of the test can show that
        // logout revokes only the token it used.
        String token = backend.tokenFor("ana@acme.example");
        String otherPhoneToken = backend.tokenFor("ana@acme.example");
        Preferences.fromContext(Host.app()).setLoginEmail("ana@acme.example");
        TagSearchingActivity screen = signedInAs(token);

        ViewsWithText.find(screen, "Sair").performClick();
        Host.drain();

        assertFalse(session.isAuthenticated());
        assertTrue(screen.isFinishing());
        assertTrue(Host.next() instanceof LoginActivity);
        // The old token is put back only to ask the backend directly: a 401 proves the server-side
        // session ended, not just the local copy, while the other token still gets 200.
        session.setAccessToken(token);
        assertEquals(401, EndpointConnection.get(Host.app(), "/mobile/logged-user").calculateResponse().getResponseCode());
        session.setAccessToken(otherPhoneToken);
        assertEquals(200, EndpointConnection.get(Host.app(), "/mobile/logged-user").calculateResponse().getResponseCode());
    }

    @Test
    public void unauthorizedCallShowsSessionExpiredThenLogin() {
        TagSearchingActivity screen = signedInAs("revoked");

        // CategoryService serves only to make an authenticated call; with the unknown token it
        // gets a 401, which the screen turns into the session-expired dialog.
        Host.runService(new Intent(screen, CategoryService.class));
        Host.drain();

        assertEquals(screen.getString(R.string.error_unauthenticated_title), dialogText(R.id.dialog_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_done).performClick();
        // Logout and the login screen follow once the dialog's done button is pressed.
        Host.drain();
        assertFalse(session.isAuthenticated());
        assertTrue(Host.next() instanceof LoginActivity);
    }

    @Test
    public void loggedUserServiceWithoutUserLogsOut() {
        TagSearchingActivity screen = signedInAs("revoked");

        Host.runService(new Intent(screen, LoggedUserService.class));
        Host.drain();

        assertFalse(session.isAuthenticated());
        assertTrue(screen.isFinishing());
        assertTrue(Host.next() instanceof LoginActivity);
    }

    @Test
    public void forbiddenUnavailableAndUnreachableShowTheirMessages() {
        // This user's token is accepted but its requests are refused, which must show the
        // "unauthorized" message rather than the session-expired title from the 401 case.
        TagSearchingActivity screen = signedInAs(backend.tokenFor("semacesso@acme.example"));

        Host.runService(new Intent(screen, CategoryService.class));
        Host.drain();
        assertEquals(screen.getString(R.string.error_unauthorized_message), dialogText(R.id.dialog_message));

        // With no backend routed, the same service call must end in the service-unavailable toast.
        Network.use(null);
        Host.runService(new Intent(screen, CategoryService.class));
        Host.drain();
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.error_service_unavailable_message)));

        // A 504 is broadcast straight to the screen, skipping the service, to check how it maps
        // that code to the unreachable-server toast.
        Broadcaster.of(screen).broadcastEndpointResponse(EndpointResponse.of(504, null, null));
        Host.drain();
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.error_unreachable_server_message)));
        // None of the three errors may end the session.
        assertTrue(session.isAuthenticated());
    }
}
