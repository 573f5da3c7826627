/*
 * Robolectric tests for the service order register form, opened for a result from the search
 * screen through ActivityStarter. setUp runs the product, equipment and user services first so the
 * spinners can read local data. The first test checks every spinner's entries, fills the form,
 * saves, and verifies the order and its equipment item at the backend and the bundle returned to
 * the caller. The second saves with only the status chosen and checks the errors shown. It also
 * checks that no dialog appears, nothing is queued, and the backend keeps its two orders.
 */
package br.com.prineno.mobcheck.serviceOrder;

import static br.com.prineno.mobcheck.user.UserUpdateActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import br.com.prineno.mobcheck.ActivityStarter;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;
import br.com.prineno.mobcheck.equipment.EquipmentService;
import br.com.prineno.mobcheck.product.ProductService;
import br.com.prineno.mobcheck.serviceOrder.upload.ServiceOrderUploadBundle;
import br.com.prineno.mobcheck.serviceOrder.upload.ServiceOrderUploadDAO;
import br.com.prineno.mobcheck.tag.TagSearchingActivity;
import br.com.prineno.mobcheck.user.UserService;
import host.Host;
import host.Network;

@RunWith(RobolectricTestRunner.class)
public class ServiceOrderRegisterActivityTest {

    private Backend backend;
    private Activity caller;

    @Before
    public void setUp() {
        Host.setUp();
        backend = Backend.start();
        Network.use(backend);
        AuthenticationPreferences.fromContext(Host.app()).setAccessToken(backend.tokenFor("ana@acme.example"));
        // These must run before open(), since the form fills its spinners when it starts.
        for (Class<?> service : new Class<?>[] {ProductService.class, EquipmentService.class, UserService.class}) {
            Host.runService(new Intent(Host.app(), service));
        }
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private ServiceOrderRegisterActivity open() {
        caller = Host.start(new Intent(Host.app(), TagSearchingActivity.class));
        // The form is started for a result from the caller, then started by hand from the recorded
        // intent.
        ActivityStarter.of(caller).startServiceOrder();
        return Host.start(shadowOf(caller).getNextStartedActivityForResult().intent);
    }

    private static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        // Position 0 is included, so each list begins with the spinner's prompt.
        for (int i = 0; i < spinner.getCount(); i++) items.add(spinner.getItemAtPosition(i));
        return items;
    }

    /**
     * Clicking the field opens a DatePickerDialog. Its month is zero-based, so 2031, 0, 10 is 10
     * January 2031, stored as "2031-01-10".
     */
    private static void pick(Activity form, int id, int year, int month, int day) {
        form.findViewById(id).performClick();
        Host.drain();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate only moves the picker; the positive button is what hands the date to the
        // form.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.drain();
    }

    @Test
    public void savedOrderIsUploadedWithItsEquipmentItemAndReturned() {
        ServiceOrderRegisterActivity form = open();
        Spinner equipment = form.findViewById(R.id.edit_txt_serial_number), user = form.findViewById(R.id.edit_txt_responsible_user);
        Spinner status = form.findViewById(R.id.edit_txt_status), type = form.findViewById(R.id.edit_txt_type), priority = form.findViewById(R.id.edit_txt_priority);
        assertEquals(Arrays.asList("Número de série do equipamento", "Extintor PQS 4kg", "Cinto paraquedista CP-01", "Extintor CO2 6kg"), items(equipment));
        assertEquals(Arrays.asList("Responsável", "Ana Souza", "Bruno Lima", "Paula Pendente", "Sérgio Sem Acesso"), items(user));
        assertEquals(Arrays.asList("Status", "Pendente", "Parcial", "Finalizada", "Cancelada"), items(status));
        assertEquals(Arrays.asList("Tipo", "Inspeção", "Manutenção"), items(type));
        assertEquals(Arrays.asList("Prioridade", "Muito baixa", "Baixa", "Média", "Alta", "Muito alta"), items(priority));

        // Choices start at 1 past the prompt. Equipment 1 is serial 1001, status 1 is PENDING,
        // type 2 is MAINTENANCE and priority 4 is HIGH.
        equipment.setSelection(1);
        // User position 2, Bruno Lima, is saved as responsible user id 11.
        user.setSelection(2);
        status.setSelection(1);
        type.setSelection(2);
        priority.setSelection(4);
        pick(form, R.id.edit_txt_start_date, 2031, 0, 10);
        pick(form, R.id.edit_txt_end_date, 2031, 1, 20);
        ((TextView) form.findViewById(R.id.edit_txt_observation)).setText("Troca do lacre");
        // click finds the button by its "Salvar" text.
        click(form, "Salvar");

        // The backend starts with two orders, as the second test's final check shows, so index 2
        // is the one just saved.
        JsonObject order = backend.rows("serviceOrders").get(2);
        assertEquals(11, order.get("responsibleUserId").getAsLong());
        assertEquals("PENDING", order.get("status").getAsString());
        assertEquals("2031-01-10", order.get("startDate").getAsString());
        assertEquals("Troca do lacre", order.get("observation").getAsString());
        // The equipment item is looked up by the new order's id, which ties it to that order.
        JsonObject item = backend.row("serviceOrderEquipments", "serviceOrderId", order.get("id").getAsLong());
        assertEquals(1001, item.get("equipmentSerialNumber").getAsLong());
        assertEquals("Extintor PQS 4kg", item.get("name").getAsString());
        assertEquals("MAINTENANCE", item.get("type").getAsString());
        assertEquals("HIGH", item.get("priority").getAsString());
        // The upload queue is empty once the backend accepts the order.
        assertTrue(ServiceOrderUploadDAO.with(form).listUploadBundles().isEmpty());

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_done).performClick();
        Host.drain();
        assertTrue(form.isFinishing());
        // The caller gets RESULT_OK with the saved bundle, keyed by the bundle's class name.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        ServiceOrderUploadBundle returned = (ServiceOrderUploadBundle) shadowOf(form).getResultIntent()
                .getSerializableExtra(ServiceOrderUploadBundle.class.getName());
        assertEquals(1001L, (long) returned.getEquipment().getEquipmentSerialNumber());
        assertEquals(11L, (long) returned.getResponsibleUserId());
    }

    @Test
    public void missingDatesAndSpinnersOnTheirPromptAreFlaggedAndNothingIsStored() {
        ServiceOrderRegisterActivity form = open();
        ((Spinner) form.findViewById(R.id.edit_txt_status)).setSelection(1);
        Host.drain();
        click(form, "Salvar");

        // Each empty date field's error text is its own label string.
        assertEquals(form.getString(R.string.start_date), ((TextView) form.findViewById(R.id.edit_txt_start_date)).getError());
        assertEquals(form.getString(R.string.end_date), ((TextView) form.findViewById(R.id.edit_txt_end_date)).getError());
        for (int id : new int[] {R.id.edit_txt_serial_number, R.id.edit_txt_responsible_user, R.id.edit_txt_type, R.id.edit_txt_priority}) {
            // A spinner's error is set on the view of its selected item, so that view is cast to
            // TextView to read it.
            assertNotNull(((TextView) ((Spinner) form.findViewById(id)).getSelectedView()).getError());
        }
        assertNull(((TextView) ((Spinner) form.findViewById(R.id.edit_txt_status)).getSelectedView()).getError());
        // With errors present no dialog opens, nothing is queued, and the backend still holds its
        // two orders.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(ServiceOrderUploadDAO.with(form).listUploadBundles().isEmpty());
        assertEquals(2, backend.rows("serviceOrders").size());
    }
}
