/*
 * Robolectric tests of the login screen. Right credentials store a token, start the sync services
 * in a fixed order and, after 500 ms on the Host clock, open tag searching. Field validation
 * blocks sending, and each refusal from the backend shows its own dialog message. logIn fills both
 * fields, clicks the button found by its label and idles the main looper. The looper is idled so
 * the reply is handled before the test asserts.
 */
package br.com.prineno.mobcheck.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.ViewsWithText;
import br.com.prineno.mobcheck.loggedUser.LoggedUserService;
import br.com.prineno.mobcheck.tag.TagSearchingActivity;
import br.com.prineno.mobcheck.user.UserService;
import host.Host;
import host.Network;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Backend backend;
    private LoginActivity login;

    @Before
    public void setUp() {
        Host.setUp();
        backend = Backend.start();
        Network.use(backend);
        login = Host.start(new Intent(Host.app(), LoginActivity.class));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Both fields are overwritten on each call, so successive calls in one test check each input
     * on its own.
     */
    private void logIn(String email, String password) {
        ((EditText) login.findViewById(R.id.edit_txt_email)).setText(email);
        ((EditText) login.findViewById(R.id.edit_txt_password)).setText(password);
        ViewsWithText.find(login, "Entrar").performClick();
        // Runs the tasks queued on the main thread, so errors, dialogs and started services exist
        // when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void rightCredentialsStoreTheTokenStartAllServicesAndOpenTagSearching() {
        logIn("ana@acme.example", "senha123");

        assertTrue(AuthenticationPreferences.fromContext(login).isAuthenticated());
        List<String> started = new ArrayList<>();
        // Empties Robolectric's record of started services in start order; the loop ends when
        // getNextStartedService returns null.
        for (Intent service; (service = shadowOf(Host.app()).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
        }
        // The order and count are fixed: the logged-user service first, the user service twentieth
        // and last. Adding or removing a service changes both asserts.
        assertEquals(LoggedUserService.class.getName(), started.get(0));
        assertEquals(20, started.size());
        assertEquals(UserService.class.getName(), started.get(19));
        // Tag searching opens only after a 500 ms delay on the Host clock.
        Host.advance(500);
        assertTrue(Host.next() instanceof TagSearchingActivity);
    }

    @Test
    public void fieldErrorsSendNothing() {
        EditText email = login.findViewById(R.id.edit_txt_email);
        EditText password = login.findViewById(R.id.edit_txt_password);

        logIn("", "senha123");
        assertEquals(login.getString(R.string.login_error_field_required), email.getError().toString());
        // A domain without a dot counts as an invalid email, not an empty one.
        logIn("ana@acme", "senha123");
        assertEquals(login.getString(R.string.login_error_invalid_email), email.getError().toString());
        // A three-character password fails, and the email error from the previous attempt is
        // cleared once the email is valid.
        logIn("ana@acme.example", "abc");
        assertNull(email.getError());
        assertEquals(login.getString(R.string.login_error_invalid_password), password.getError().toString());

        // None of the rejected inputs opened a dialog, stored a token or started a service.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(AuthenticationPreferences.fromContext(login).isAuthenticated());
        assertNull(shadowOf(Host.app()).getNextStartedService());
    }

    @Test
    public void refusedLoginsShowTheirDialog() {
        // The screen is reused for all four attempts; dialogMessage reads the newest dialog, so
        // each assert sees the dialog for that attempt.
        logIn("ana@acme.example", "errada123");
        assertEquals(login.getString(R.string.authentication_incorrect_email_and_or_password), dialogMessage());

        logIn("pendente@acme.example", "senha123");
        // The pending-status message is formatted with the email that was tried.
        assertEquals(login.getString(R.string.authentication_pending_status, "pendente@acme.example"), dialogMessage());

        logIn("semacesso@acme.example", "senha123");
        assertEquals(login.getString(R.string.authentication_email_without_permission), dialogMessage());

        // With no backend routed, the login ends in the service-unavailable message and stores no
        // token.
        Network.use(null);
        logIn("ana@acme.example", "senha123");
        assertEquals(login.getString(R.string.error_service_unavailable_message), dialogMessage());
        assertFalse(AuthenticationPreferences.fromContext(login).isAuthenticated());
    }
}
