/*
 * Tests self-registration, reached from LoginActivity through ActivityStarter.startUserRegister,
 * against a fresh Backend put on the Network in setUp. fill() types every form field through
 * UserUpdateActivityTest.type, one character at a time, so the phone mask runs. The tests then
 * press Salvar, which opens an agreement dialog before anything is posted. They cover a new
 * pending user, field validation and an email already taken. They also check that the login
 * screen's own register button shows only a message.
 */
package br.com.prineno.mobcheck.user;

import static br.com.prineno.mobcheck.user.UserUpdateActivityTest.click;
import static br.com.prineno.mobcheck.user.UserUpdateActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import br.com.prineno.mobcheck.ActivityStarter;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.authentication.LoginActivity;
import host.Host;
import host.Network;

@RunWith(RobolectricTestRunner.class)
public class UserRegisterActivityTest {

    private Backend backend;
    private LoginActivity login;

    @Before
    public void setUp() {
        Host.setUp();
        backend = Backend.start();
        Network.use(backend);
        // The test starts at the login screen and does not use Phone.signIn.
        login = Host.start(new Intent(Host.app(), LoginActivity.class));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private UserRegisterActivity fill(String cnpj, String phone, String email) {
        ActivityStarter.of(login).startUserRegister();
        // Login starts the register screen for a result, so the intent is taken from
        // getNextStartedActivityForResult and then started through Host.
        UserRegisterActivity form = Host.start(shadowOf(login).getNextStartedActivityForResult().intent);
        type(form, R.id.edit_txt_name, "Marina Costa");
        type(form, R.id.edit_txt_company, "Nova Empresa");
        type(form, R.id.edit_txt_cnpj_company, cnpj);
        type(form, R.id.edit_txt_occupation, "Engenheira");
        type(form, R.id.edit_txt_phone, phone);
        type(form, R.id.edit_txt_email, email);
        type(form, R.id.edit_txt_password, "segura1");
        type(form, R.id.edit_txt_password_confirmation, "segura1");
        return form;
    }

    private static CharSequence error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void agreedRegisterLeavesAPendingUserWhomLoginAnswersWithThePendingMessage() {
        UserRegisterActivity form = fill("12.345.678/0001-95", "21912345678", "marina@nova.example");
        // Eleven digits are masked as (21) 91234-5678 on screen, while the backend row keeps the
        // bare digits.
        assertEquals("(21) 91234-5678", ((TextView) form.findViewById(R.id.edit_txt_phone)).getText().toString());
        click(form, "Salvar");
        // Salvar only opens the agreement dialog; agreeing sends the registration, and Host is
        // drained before the backend is read.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_agree).performClick();
        Host.drain();

        // Index 5 is the sixth user: the backend holds five before, as the refused saves check
        // with a size of 5.
        JsonObject marina = backend.rows("users").get(5);
        assertEquals("marina@nova.example", marina.get("email").getAsString());
        assertEquals("PENDING", marina.get("status").getAsString());
        assertEquals("21912345678", marina.get("phone").getAsString());
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("Marina Costa, seu cadastro foi enviado e aguarda aprovação.", message(success));
        success.findViewById(R.id.dialog_button_done).performClick();
        Host.drain();

        // Done leads to a new LoginActivity, where signing in with the new credentials gets the
        // pending-approval message.
        LoginActivity next = (LoginActivity) Host.next();
        type(next, R.id.edit_txt_email, "marina@nova.example");
        type(next, R.id.edit_txt_password, "segura1");
        click(next, "Entrar");
        assertEquals("O cadastro de marina@nova.example ainda aguarda aprovação.", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void wrongCnpjCheckDigitsAndAMalformedEmailAreFlaggedBeforeTheAgreement() {
        // The CNPJ ends in 96 instead of the accepted 95, and the email has no dot after the @;
        // ten phone digits get the (21) 3333-4444 mask.
        UserRegisterActivity form = fill("12.345.678/0001-96", "2133334444", "marina@nova");
        assertEquals("(21) 3333-4444", ((TextView) form.findViewById(R.id.edit_txt_phone)).getText().toString());
        // The first save flags the CNPJ; after fixing it the second save clears that error and
        // flags the email, still with no agreement dialog.
        click(form, "Salvar");
        assertEquals("CNPJ inválido", error(form, R.id.edit_txt_cnpj_company));

        type(form, R.id.edit_txt_cnpj_company, "12.345.678/0001-95");
        click(form, "Salvar");
        assertNull(error(form, R.id.edit_txt_cnpj_company));
        assertEquals("E-mail inválido", error(form, R.id.edit_txt_email));
        assertNull(ShadowDialog.getLatestDialog());

        type(form, R.id.edit_txt_email, "marina@nova.example");
        click(form, "Salvar");
        assertNull(error(form, R.id.edit_txt_phone));
        // Disagreeing posts nothing, so the user count stays at five.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_disagree).performClick();
        Host.drain();
        assertEquals(5, backend.rows("users").size());
    }

    @Test
    public void aTakenEmailGetsTheAnswerAsTheEmailFieldsError() {
        // This email is already taken in the backend; the answer shows as the email field's error,
        // no user is added and the form stays open.
        UserRegisterActivity form = fill("11.222.333/0001-81", "11987654321", "bruno@acme.example");
        click(form, "Salvar");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_agree).performClick();
        Host.drain();

        assertEquals("Este e-mail já está cadastrado", error(form, R.id.edit_txt_email));
        assertEquals(5, backend.rows("users").size());
        assertFalse(form.isFinishing());
    }

    @Test
    public void loginScreensOwnRegisterButtonKeepsShowingItsMessage() {
        // The login screen's Cadastre-se button shows a message and starts no activity.
        click(login, "Cadastre-se");
        assertEquals("Para se cadastrar no MOB Inspeção acesse o site www.cadastro.example", message(ShadowDialog.getLatestDialog()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
