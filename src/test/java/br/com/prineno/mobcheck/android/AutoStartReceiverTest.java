package br.com.prineno.mobcheck.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import backend.Backend;
import br.com.prineno.mobcheck.android.broadcast.ServiceStatus;
import br.com.prineno.mobcheck.android.broadcast.ServiceStatusBroadcasterReceiver;
import br.com.prineno.mobcheck.android.broadcast.ServiceType;
import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;
import br.com.prineno.mobcheck.database.MainDBHelper;
import host.Host;
import host.Network;

@RunWith(RobolectricTestRunner.class)
public class AutoStartReceiverTest {

    /**
     * 15 × 60 × 1000 = 900,000 ms and 60 × 60 × 1000 = 3,600,000 ms, both within int range before
     * the values widen to long.
     */
    private static final long FIFTEEN_MINUTES = 15 * 60 * 1000, HOUR = 60 * 60 * 1000;

    private Backend backend;
    private ShadowAlarmManager alarms;
    /**
     * Filled by the receiver registered in setUp, in broadcast order; each test gets a new
     * instance, so the list starts empty.
     */
    private final List<String> statuses = new ArrayList<>();

    @Before
    public void setUp() {
        // Must run first, so the inline AsyncTask executor and the reset statics are in place
        // before this test's own calls reach the app.
        Host.setUp();
        backend = Backend.start();
        Network.use(backend);
        AuthenticationPreferences.fromContext(Host.app()).setAccessToken(backend.tokenFor("ana@acme.example"));
        AuthenticationPreferences.fromContext(Host.app()).setUserId(10L);
        // The shadow lists alarms instead of waiting for real time; the tests expect the alarm set
        // at app start to be listed already.
        alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
        ContextCompat.registerReceiver(Host.app(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getSerializableExtra(ServiceType.class.getName()) + " " + intent.getSerializableExtra(ServiceStatus.class.getName()));
            }
        }, new IntentFilter(ServiceStatusBroadcasterReceiver.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static String service(ScheduledAlarm alarm) {
        // Short class names are relative to the app package, for example
        // ".nfcTransaction.NfcTransactionService".
        return shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName();
    }

    /** Lets the alarm go off, as the system does at its time, and runs the service it starts. */
    private void fire(ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        // The drain runs the started IntentService and whatever it posts, so statuses and rows are
        // complete when this returns.
        Host.drain();
    }

    @Test
    public void appStartSetsTheFifteenMinuteTransactionAlarm() {
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(".nfcTransaction.NfcTransactionService", service(alarm));
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        // This is ELAPSED_REALTIME plus 900,000 ms from now, because no time has passed since app
        // start set it.
        assertEquals(SystemClock.elapsedRealtime() + FIFTEEN_MINUTES, alarm.getTriggerAtMs());

        fire(alarm);
        assertEquals(Arrays.asList("TRANSACTION RUNNING", "TRANSACTION DONE"), statuses);
    }

    @Test
    public void bootCompletedStartsTheTransactionServiceAndSetsTheAlarms() {
        // Moving the clock a minute makes a trigger set at boot differ from the app-start one, so
        // the check below shows the transaction alarm was set again at boot.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.drain();

        assertEquals(Arrays.asList("TRANSACTION RUNNING", "TRANSACTION DONE"), statuses);
        TreeMap<String, ScheduledAlarm> byService = new TreeMap<>();
        // Keying by service name fixes the order, so the check does not depend on the order alarms
        // were scheduled; a later alarm for the same service replaces an earlier one.
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) byService.put(service(alarm), alarm);
        assertEquals("[.category.CategoryService, .equipment.EquipmentService, .inspection.questionAnswer.InspectionQuestionService, "
                + ".inspectionType.InspectionTypeService, .listPendingInspections.PendingInspectionService, "
                + ".nfcTransaction.NfcTransactionService, .product.ProductService, .user.UserService]", byService.keySet().toString());
        // remove both checks the transaction alarm and takes it out, leaving the seven hourly sync
        // alarms for the loop to fire.
        assertEquals(SystemClock.elapsedRealtime() + FIFTEEN_MINUTES, byService.remove(".nfcTransaction.NfcTransactionService").getTriggerAtMs());
        for (ScheduledAlarm alarm : byService.values()) {
            assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
            assertEquals(HOUR, alarm.getIntervalMs());
            fire(alarm);
        }
        // These are the rows expected once the seven services have run, sorted by table name.
        assertEquals("{categories=3, equipments=3, inspection_questions=6, inspection_types=2, pending_inspections=2, products=3, users=4}", counts());
    }

    @Test
    public void otherActionDoesNothing() {
        // Called directly rather than broadcast, so only the receiver's own handling of an
        // unrelated action is tested.
        new AutoStartReceiver().onReceive(Host.app(), new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

        assertNull(shadowOf(Host.app()).peekNextStartedService());
        // Still only the app-start alarm, so nothing was added.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    private String counts() {
        MainDBHelper helper = MainDBHelper.singleton(Host.app());
        SQLiteDatabase db = helper.getWritableDatabase();
        TreeMap<String, Long> counts = new TreeMap<>();
        for (String table : "categories equipments inspection_questions inspection_types pending_inspections products users".split(" ")) {
            counts.put(table, DatabaseUtils.queryNumEntries(db, table));
        }
        helper.closeIfNeeded();
        return counts.toString();
    }
}
