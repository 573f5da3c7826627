package br.com.prineno.mobcheck.tag;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

import backend.Backend;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.TechnologyStatus;
import br.com.prineno.mobcheck.android.ServiceStarter;
import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;
import br.com.prineno.mobcheck.nfc.NfcTag;
import br.com.prineno.mobcheck.product.ProductListActivity;
import br.com.prineno.mobcheck.utils.DateFormatter;
import device.NfcTagStandIn;
import host.Host;
import host.Network;

/** What the tag tests share: a phone signed in as Ana (company 1) and synced against a fresh backend stand-in. */
final class Phone {

    private Phone() {
    }

    /**
     * The search screen pulses forever with NFC on, so frames (and time) move only with Host.advance; until a frame
     * runs, a layout request holds back what the main thread has queued, so the tests let a moment pass (settle).
     */
    static Backend signIn(boolean nfc) {
        Host.setUp();
        ShadowChoreographer.setPaused(true);
        Backend backend = Backend.start();
        Network.use(backend);
        if (nfc) NfcTagStandIn.phoneNfc(true);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        AuthenticationPreferences.fromContext(Host.app()).setAccessToken(backend.tokenFor("ana@acme.example"));
        ServiceStarter.of(Host.app()).all();
        Host.drain();
        return backend;
    }

    static <T extends Activity> T start(Class<T> screen, TagData tagData, TechnologyStatus status) {
        return Host.start(new Intent(Host.app(), screen).putExtra(TagData.class.getName(), tagData)
                .putExtra(TechnologyStatus.class.getName(), status));
    }

    /** A tag holding the app's record of this data (none when null). */
    static NfcTagStandIn tag(long serialNumber, TagData data) {
        return NfcTagStandIn.ndef(NfcTagStandIn.id(serialNumber), data == null ? null
                : NfcTagStandIn.external(NfcTag.MOB_CHECK_DOMAIN, NfcTag.TAG_DATA_UNIT_TYPE, TagPayload.ofTagData(data).getPayload()), true, 496);
    }

    static TagData read(NfcTagStandIn tag, long serialNumber) {
        return TagData.ofTagPayload(serialNumber, TagPayload.of(tag.payload()));
    }

    /** The answers to the type's attributes the backend holds for a tag. */
    static List<String> answers(Backend backend, long serialNumber) {
        return backend.rows("inspectionTypeAnswers").stream().filter(row -> row.get("equipmentsSerialNumber").getAsLong() == serialNumber)
                .map(row -> row.get("answer").getAsString()).collect(Collectors.toList());
    }

    /** The due date the backend holds for a tag's equipment, as the forms show it. */
    static String dueDate(Backend backend, long serialNumber) {
        return DateFormatter.of(backend.row("equipments", "tagSerialNumber", serialNumber).get("dueDate").getAsLong()).formatDMY();
    }

    /** Saves the form and confirms, as the register and replace forms ask. */
    static void save(Activity form) {
        form.findViewById(R.id.button_save).performClick();
        settle();
        click(R.id.dialog_button_confirm);
    }

    /** Opens the search screen, holds the tag to it and shows the screen the search opened. */
    static Activity search(NfcTagStandIn tag) {
        tag.touch(Host.start(new Intent(Host.app(), TagSearchingActivity.class)));
        return shown(Host.next());
    }

    static void settle() {
        Host.advance(100);
        Host.advance(100);
    }

    /** Lets the frames run that lay the screen out, and what was held back. */
    static <T extends Activity> T shown(T activity) {
        settle();
        return activity;
    }

    /** Turns the phone: the screen is built again from the state it saved. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T turn(T activity) {
        Bundle state = new Bundle();
        ActivityController<T> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        controller.pause().stop().saveInstanceState(state).destroy();
        return shown(Robolectric.buildActivity((Class<T>) activity.getClass(), activity.getIntent()).setup(state).get());
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }

    /** Fills the tag form: the product as the category lists return it, label, code, due date, answers. */
    static void fill(FragmentActivity form, long productId, String label, String code, boolean dueDate, String... answers) {
        form.findViewById(R.id.cell_block).performClick();
        shadowOf(form).receiveResult(shadowOf(Host.app()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(ProductListActivity.EXTRA_PRODUCT_ID, productId));
        ((TextView) form.findViewById(R.id.edit_txt_epi_tag_extra_label)).setText(label);
        ((TextView) form.findViewById(R.id.edit_txt_epi_tag_extra_code)).setText(code);
        if (dueDate) {
            form.findViewById(R.id.equipment_due_date_text).performClick();
            settle();
            DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) form.getSupportFragmentManager()
                    .findFragmentByTag("dueDatePicker")).getDialog();
            picker.updateDate(2031, 0, 15);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shown(form);
        android.widget.ListView list = form.findViewById(android.R.id.list);
        for (int i = 0; i < answers.length; i++) {
            ((TextView) list.getChildAt(i).findViewById(R.id.inspection_type_answer_text)).setText(answers[i]);
        }
    }
}
