/*
 * Robolectric tests for the pending-items badge on the search screen and the list it opens, and
 * for completing a pending item by inspecting it. Each test signs in to a fresh backend, and the
 * data the assertions rely on comes from that backend. The tests read the badge text, the list
 * rows, backend rows, and the local PendingInspectionDAO.
 */
package br.com.prineno.mobcheck.listPendingInspections;

import static br.com.prineno.mobcheck.tag.TagDetailsUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.inspection.TagInspectionFragment;
import br.com.prineno.mobcheck.tag.TagDetailPage;
import br.com.prineno.mobcheck.tag.TagDetailsActivity;
import br.com.prineno.mobcheck.tag.TagSearchingActivity;
import br.com.prineno.mobcheck.utils.DateFormatter;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class ListPendingInspectionsActivityTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = backend();
        signIn(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static String text(View view, int id) {
        // findViewById on a row view only searches that row, so the same ids can be read per item.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theBadgeOpensTheListOfTheUsersPendingItems() {
        TextView badge = search().get().findViewById(R.id.button_amount_pending_inspections);
        // The badge counts inspections and maintenances separately, one of each here.
        assertEquals("1 Inspeção PENDENTE\n1 Manutenção PENDENTE", badge.getText().toString());

        tap(badge);
        // Host.next returns the activity that tapping the badge started.
        Activity list = Host.next();
        View item = row(list.getWindow().getDecorView(), R.id.list_view_pending_inspections, 0);
        // Row 0 is checked field by field. Row 1 only has its type checked, which is maintenance.
        assertEquals(2, ((ListView) list.findViewById(R.id.list_view_pending_inspections)).getCount());

        assertEquals("300", text(item, R.id.os_number));
        assertEquals("1001", text(item, R.id.equipment_serial_number));
        assertEquals("Extintor PQS 4kg", text(item, R.id.product_name));
        assertEquals("Corredor A", text(item, R.id.extra_label));
        assertEquals("12", text(item, R.id.extra_code));
        // Dates are shown as day/month/year.
        assertEquals("01/05/2024", text(item, R.id.service_order_start_date));
        assertEquals("31/12/2030", text(item, R.id.service_order_end_date));
        assertEquals(list.getString(R.string.HIGH), text(item, R.id.service_order_priority));
        assertEquals(list.getString(R.string.MAINTENANCE), text(row(list.getWindow().getDecorView(), R.id.list_view_pending_inspections, 1), R.id.inspection_type));
    }

    /** Answers the inspection of equipment 1001 and records it. */
    private static void inspect1001(ActivityController<TagSearchingActivity> search) {
        TagDetailsActivity details = openByQr(search, 1001);
        View page = page(details, TagDetailPage.INSPECTION, TagInspectionFragment.class);
        tap(row(page, R.id.question_answer_list, 0), R.id.inspection_answer_yes);
        type(row(page, R.id.question_answer_list, 1), R.id.inspection_answer_text, "Ok");
        tap(page, R.id.inspection_button_done);
        sign(details);
        // Confirm stores the signed inspection. The result dialog that follows is left for the
        // caller to dismiss.
        tapDialog(R.id.dialog_button_confirm);
    }

    @Test
    public void anInspectionOfAPendingItemCompletesItAtTheBackendAndHere() {
        ActivityController<TagSearchingActivity> search = search();
        inspect1001(search);

        // Item 400's completion date becomes today's date, in the American format DateFormatter
        // produces.
        assertEquals(DateFormatter.current().formatAmericanDate(), backend.row("serviceOrderEquipments", "id", 400).get("completionDate").getAsString());
        assertEquals("PARTIAL", backend.row("serviceOrders", "id", 300).get("status").getAsString());
        // The local pending entry for 1001 is gone once the inspection completes it.
        assertNull(PendingInspectionDAO.with(Host.app()).getIdEquipmentSOBySerial(1001L));
        tapDialog(R.id.dialog_button_done);
        // The badge only refreshes after the search screen resumes and queued work is drained;
        // after that, just the maintenance remains.
        search.resume();
        Host.drain();
        assertEquals("1 Manutenção PENDENTE", ((TextView) search.get().findViewById(R.id.button_amount_pending_inspections)).getText().toString());
    }

    @Test
    public void anInspectionCompletesOnlyTheFirstOrderOfAnEquipmentInTwo() {
        // Order 301 moves to user 10 and its item 402 to equipment 1001. The service is then rerun
        // so the local pending list is fetched again from the changed rows.
        backend.row("serviceOrders", "id", 301).addProperty("responsibleUserId", 10);
        backend.row("serviceOrderEquipments", "id", 402).addProperty("equipmentSerialNumber", 1001);
        Host.runService(new Intent(Host.app(), PendingInspectionService.class));

        inspect1001(search());

        // After one inspection, the serial lookup still finds item 402, so only one of the two
        // pending entries for 1001 was completed.
        assertEquals(402L, (long) PendingInspectionDAO.with(Host.app()).getIdEquipmentSOBySerial(1001L));
    }
}
