/*
 * Tests the profile editor that opens from the user icon on TagSearchingActivity. The account is
 * the one whose token setUp stores before running LoggedUserService. open() records the main
 * screen and the profile intent, so a test can hand the editor's result back to main. type() and
 * click() are shared with UserRegisterActivityTest: type() appends one character at a time, and
 * click() presses the first view showing a text, then drains Host. The tests cover a saved change
 * that renames the footer, a save the backend refuses, and field validation.
 */
package br.com.prineno.mobcheck.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import backend.Backend;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;
import br.com.prineno.mobcheck.loggedUser.LoggedUserService;
import br.com.prineno.mobcheck.tag.TagSearchingActivity;
import host.Host;
import host.Network;

@RunWith(RobolectricTestRunner.class)
public class UserUpdateActivityTest {

    private Backend backend;
    private Activity main;
    private Intent profile;

    @Before
    public void setUp() {
        Host.setUp();
        backend = Backend.start();
        Network.use(backend);
        AuthenticationPreferences.fromContext(Host.app()).setAccessToken(backend.tokenFor("ana@acme.example"));
        // LoggedUserService runs after the token is stored; the footer then shows the account's
        // name, as the first test checks.
        Host.runService(new Intent(Host.app(), LoggedUserService.class));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private UserUpdateActivity open() {
        main = Host.start(new Intent(Host.app(), TagSearchingActivity.class));
        main.findViewById(R.id.user_icon).performClick();
        // The profile is started for a result, so its intent is kept to pass the result back to
        // main later.
        profile = shadowOf(main).getNextStartedActivityForResult().intent;
        return Host.start(profile);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static CharSequence error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    /** Types one character at a time, as the keyboard does. */
    public static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        // Cleared first so the typed text replaces what the field showed; appending char by char
        // lets anything listening on the field, such as the phone mask, see each change.
        field.setText("");
        for (char c : text.toCharArray()) field.append(String.valueOf(c));
    }

    public static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // Android matches views whose text contains the given text, ignoring case, and the first
        // one is pressed, so a label must not also appear inside an earlier view's text.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        // Drained after every click so the work it started is done before the test asserts.
        Host.drain();
    }

    @Test
    public void footerUserItemOpensTheProfileWhoseSavePutsTheChangeAndRenamesTheFooter() {
        UserUpdateActivity form = open();
        assertEquals("Ana Souza", text(main, R.id.user_name));
        assertEquals("Ana Souza", text(form, R.id.edit_txt_name));
        assertEquals("Acme Segurança Ltda", text(form, R.id.edit_txt_company));
        assertEquals("(11) 98765-4321", text(form, R.id.edit_txt_phone));
        assertEquals("ana@acme.example", text(form, R.id.txt_view_email));

        type(form, R.id.edit_txt_name, "Ana Souza Lima");
        // Ten digits take the (11) 3333-4444 mask on screen but are stored unmasked.
        type(form, R.id.edit_txt_phone, "1133334444");
        assertEquals("(11) 3333-4444", text(form, R.id.edit_txt_phone));
        type(form, R.id.edit_txt_password, "nova1");
        type(form, R.id.edit_txt_password_confirmation, "nova1");
        click(form, "Salvar");

        JsonObject ana = backend.row("users", "id", 10);
        assertEquals("Ana Souza Lima", ana.get("name").getAsString());
        assertEquals("1133334444", ana.get("phone").getAsString());
        assertEquals("nova1", ana.get("password").getAsString());
        assertTrue(form.isFinishing());
        // The footer name is checked again only after main receives the editor's result.
        shadowOf(main).receiveResult(profile, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("Ana Souza Lima", text(main, R.id.user_name));
    }

    @Test
    public void aRefusedSaveKeepsTheFormAndTheOldName() {
        UserUpdateActivity form = open();
        type(form, R.id.edit_txt_name, "Ana Souza Lima");
        // Blocking the user in the backend between typing and saving makes the save fail: the form
        // stays open and the stored logged-in name keeps its old value.
        backend.row("users", "id", 10).addProperty("status", "BLOCKED");
        click(form, "Salvar");

        assertFalse(form.isFinishing());
        assertEquals("Ana Souza", AuthenticationPreferences.fromContext(form).getLoggedUserName());
    }

    @Test
    public void shortNameOccupationAndPasswordAndAPhoneOutsideBothMasksAreFlagged() {
        UserUpdateActivity form = open();
        type(form, R.id.edit_txt_name, "A");
        click(form, "Salvar");
        assertEquals("Nome inválido", error(form, R.id.edit_txt_name));

        type(form, R.id.edit_txt_name, "Ana");
        // Nine digits fit neither the ten- nor the eleven-digit mask, so the phone is flagged,
        // while the name error from the previous save is cleared.
        type(form, R.id.edit_txt_phone, "113333444");
        click(form, "Salvar");
        assertNull(error(form, R.id.edit_txt_name));
        assertEquals("Telefone inválido", error(form, R.id.edit_txt_phone));

        type(form, R.id.edit_txt_phone, "11987654321");
        type(form, R.id.edit_txt_occupation, "X");
        click(form, "Salvar");
        assertEquals("Cargo inválido", error(form, R.id.edit_txt_occupation));

        type(form, R.id.edit_txt_occupation, "Técnica");
        // A three-character password is rejected even when confirmed.
        type(form, R.id.edit_txt_password, "abc");
        type(form, R.id.edit_txt_password_confirmation, "abc");
        click(form, "Salvar");
        assertEquals("Senha inválida", error(form, R.id.edit_txt_password));

        // None of the refused saves changed the backend row.
        assertEquals("Ana Souza", backend.row("users", "id", 10).get("name").getAsString());
        assertFalse(form.isFinishing());
    }
}
