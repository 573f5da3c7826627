package br.com.prineno.mobcheck.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.content.ContextCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.android.broadcast.Broadcaster;
import br.com.prineno.mobcheck.android.broadcast.ServiceStatus;
import br.com.prineno.mobcheck.android.broadcast.ServiceStatusBroadcasterReceiver;
import br.com.prineno.mobcheck.android.broadcast.ServiceType;
import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;
import br.com.prineno.mobcheck.category.Category;
import br.com.prineno.mobcheck.category.CategoryDAO;
import br.com.prineno.mobcheck.category.CategoryListActivity;
import br.com.prineno.mobcheck.category.CategoryService;
import br.com.prineno.mobcheck.database.MainDBHelper;
import br.com.prineno.mobcheck.equipment.upload.EquipmentUploadBundle;
import br.com.prineno.mobcheck.equipment.upload.EquipmentUploadDAO;
import br.com.prineno.mobcheck.inspection.attributeValue.InspectionAttributeService;
import br.com.prineno.mobcheck.listPendingInspections.PendingInspectionService;
import br.com.prineno.mobcheck.maintenance.attributeValue.MaintenanceAttributeService;
import br.com.prineno.mobcheck.product.ProductDAO;
import br.com.prineno.mobcheck.serviceOrder.upload.ServiceOrderEquipmentUpload;
import br.com.prineno.mobcheck.serviceOrder.upload.ServiceOrderUploadBundle;
import br.com.prineno.mobcheck.serviceOrder.upload.ServiceOrderUploadDAO;
import host.Host;
import host.Network;

@RunWith(RobolectricTestRunner.class)
public class ServiceStarterTest {

    /**
     * Adding a table here is enough for counts to read it, and its position sets where it appears
     * in the printed map.
     */
    private static final String SYNCED = "{categories=3, inspection_types=2, inspection_type_attributes=4, products=3, equipments=4, "
            + "inspection_attributes=3, inspection_questions=6, inspection_custom_answer=5, maintenance_attributes=3, maintenance_questions=3, "
            + "maintenance_parts=5, system_configuration=2, users=4, pending_inspections=2}";

    private Backend backend;

    @Before
    public void setUp() {
        Host.setUp();
        backend = Backend.start();
        Network.use(backend);
        AuthenticationPreferences.fromContext(Host.app()).setAccessToken(backend.tokenFor("ana@acme.example"));
        EquipmentUploadDAO.with(Host.app()).insertUpload(EquipmentUploadBundle.of(null, 1005L, 1L, 10L, "Sala 5", 5, null, 1L));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void footerRefreshSyncsEveryTableAndSendsWhatIsPending() {
        List<String> statuses = statuses();
        // Host.start also drains what the activity's start set off, so the sync below begins from
        // a settled state.
        Activity activity = Host.start(new Intent(Host.app(), CategoryListActivity.class));
        // Inserted after the start's drain, so only the refresh can send it.
        ServiceOrderUploadDAO.with(activity).insertUpload(ServiceOrderUploadBundle.of(null, null, 1L, 2L, 10L, "OPEN", "",
                ServiceOrderEquipmentUpload.of(null, 1001L, "Extintor", "HIGH", "INSPECTION", 10L, null)));

        activity.findViewById(R.id.layout_menu_refresh).performClick();
        // The click only starts services, and the drain then runs them one after another.
        Host.drain();

        assertEquals(SYNCED, counts());
        assertNotNull(ProductDAO.with(activity).findByProductId(1L).getProductImage());
        // This test stores no user id, so the 10 must have come from the sync.
        assertEquals(10L, (long) AuthenticationPreferences.fromContext(activity).getLoggedUserId());
        assertTrue(EquipmentUploadDAO.with(activity).listUploadBundles().isEmpty());
        assertNotNull(backend.row("equipments", "tagSerialNumber", 1005L));
        assertTrue(ServiceOrderUploadDAO.with(activity).listUploadBundles().isEmpty());
        List<String> expected = new ArrayList<>();
        // Each of the 14 types reports RUNNING then DONE before the next one begins, 28 entries in
        // all, which shows the services run one at a time in this order.
        for (String type : ("TRANSACTION CATEGORY INSPECTION_TYPE PRODUCT PENDING_INSPECTIONS EQUIPMENT INSPECTION_ATTRIBUTE INSPECTION_QUESTION "
                + "MAINTENANCE_ATTRIBUTE MAINTENANCE_QUESTION MAINTENANCE_PART CONFIG_SYSTEM CUSTOM_ANSWER USER").split(" ")) {
            expected.add(type + " RUNNING");
            expected.add(type + " DONE");
        }
        assertEquals(expected, statuses);
        assertEquals("Dados sincronizados com sucesso!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pendingItemsAskedBeforeTheUserIsKnownEndDone() {
        List<String> statuses = statuses();

        // No user id is stored in this test, so the service runs before the user is known and must
        // still report DONE.
        Host.runService(new Intent(Host.app(), PendingInspectionService.class));
        Host.drain();

        assertEquals(List.of("PENDING_INSPECTIONS RUNNING", "PENDING_INSPECTIONS DONE"), statuses);
    }

    @Test
    public void aCategorySentWithoutEnabledIsStoredDisabled() {
        backend.rows("categories").get(1).remove("enabled");

        // Only the category service runs here, and the table is read right after with no drain.
        Host.runService(new Intent(Host.app(), CategoryService.class));

        List<Category> categories = CategoryDAO.with(Host.app()).listCategories();
        assertEquals(3, categories.size());
        assertFalse(categories.get(1).isEnabled());
    }

    @Test
    public void nonOkAnswerKeepsEveryTable() {
        ServiceStarter.of(Host.app()).all();
        Host.drain();
        // The first sync fills every table. The test takes blocking user 10 to make the second
        // sync's answers other than OK, and the counts must stay as they were.
        backend.row("users", "id", 10L).addProperty("status", "BLOCKED");

        ServiceStarter.of(Host.app()).all();
        Host.drain();

        assertEquals(SYNCED, counts());
    }

    @Test
    public void successToastWaitsForTheLastRunningService() {
        Host.start(new Intent(Host.app(), CategoryListActivity.class));
        // A status sent by hand marks maintenance attributes as still running, as a started
        // service would.
        Broadcaster.of(Host.app()).broadcastServiceStatus(ServiceType.MAINTENANCE_ATTRIBUTE, ServiceStatus.RUNNING);

        Host.runService(new Intent(Host.app(), InspectionAttributeService.class));
        Host.drain();
        // The inspection service's DONE leaves maintenance still marked running, so no toast shows
        // yet.
        assertEquals(0, ShadowToast.shownToastCount());

        Host.runService(new Intent(Host.app(), MaintenanceAttributeService.class));
        Host.drain();
        // Once the last running type reports DONE, the toast shows.
        assertEquals("Dados sincronizados com sucesso!", ShadowToast.getTextOfLatestToast());
    }

    private List<String> statuses() {
        List<String> statuses = new ArrayList<>();
        // A new receiver is registered on each call and never unregistered; the returned list
        // fills as broadcasts are delivered.
        ContextCompat.registerReceiver(Host.app(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getSerializableExtra(ServiceType.class.getName()) + " " + intent.getSerializableExtra(ServiceStatus.class.getName()));
            }
        }, new IntentFilter(ServiceStatusBroadcasterReceiver.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
        return statuses;
    }

    private String counts() {
        MainDBHelper helper = MainDBHelper.singleton(Host.app());
        SQLiteDatabase db = helper.getWritableDatabase();
        Map<String, Long> counts = new LinkedHashMap<>();
        // Strips braces, '=', digits and spaces, so "{categories=3, inspection_types=2, …}"
        // becomes "categories,inspection_types,…"; the LinkedHashMap keeps that order, so toString
        // lines up with SYNCED.
        for (String table : SYNCED.replaceAll("[{}=\\d ]", "").split(",")) counts.put(table, DatabaseUtils.queryNumEntries(db, table));
        helper.closeIfNeeded();
        return counts.toString();
    }
}
