/*
 * Robolectric tests of the forgot-password dialog opened from login. setUp clicks the link and
 * keeps the dialog. send types an email, presses done, idles the main looper and returns the
 * field, so its error can be checked. A known email closes the dialog, shows a success message
 * naming it and stamps the user's row on the backend. Bad input keeps the dialog open with a field
 * error, and an unknown email closes it and shows an error message.
 */
package br.com.prineno.mobcheck.authentication.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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

import backend.Backend;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.ViewsWithText;
import br.com.prineno.mobcheck.authentication.LoginActivity;
import host.Host;
import host.Network;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetDialogTest {

    private Backend backend;
    private LoginActivity login;
    /**
     * Captured once in setUp; later calls to getLatestDialog may return the success or error
     * dialog instead.
     */
    private Dialog reset;

    @Before
    public void setUp() {
        Host.setUp();
        backend = Backend.start();
        Network.use(backend);
        login = Host.start(new Intent(Host.app(), LoginActivity.class));
        ViewsWithText.find(login, "Esqueci minha senha").performClick();
        reset = ShadowDialog.getLatestDialog();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private EditText send(String email) {
        EditText field = reset.findViewById(R.id.edit_txt_email);
        field.setText(email);
        reset.findViewById(R.id.dialog_button_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return field;
    }

    private String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void knownEmailShowsTheSuccessDialogNamingIt() {
        send("ana@acme.example");

        assertFalse(reset.isShowing());
        assertEquals(login.getString(R.string.login_dialog_password_recover_info_subtitle, "ana@acme.example"), dialogMessage());
        // User row 10 is the known user; the timestamp property shows the request reached the
        // backend.
        assertNotNull(backend.row("users", "id", 10).get("passwordResetRequestedAtMillis"));
    }

    @Test
    public void badOrUnknownEmailsShowTheirErrors() {
        // A single space gets the field-required error, so input holding only spaces counts as
        // empty.
        assertEquals(login.getString(R.string.login_error_field_required), send(" ").getError().toString());
        assertEquals(login.getString(R.string.login_error_invalid_email), send("ana@").getError().toString());
        assertTrue(reset.isShowing());
        // The same instance is still the newest dialog, so field errors open no other dialog.
        assertSame(reset, ShadowDialog.getLatestDialog());

        send("ninguem@acme.example");
        assertFalse(reset.isShowing());
        assertEquals(login.getString(R.string.password_reset_error_message, "ninguem@acme.example"), dialogMessage());
    }
}
