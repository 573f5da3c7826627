/*
 * Robolectric tests for sending legacy NFC transactions to the backend. When the alarm or the
 * service runs, every row in DeprecatedTransactionDAO moves into TransactionDAO, and each row is
 * stamped with a sync date once the backend answers. The search screen starts in setUp, which sets
 * the alarm. Its started activities are then cleared so Host.next only sees what the sync opens.
 * After the run, the tests check both DAOs, backend rows and the summary dialog, including its
 * rows and its survival of a recreate.
 */
package br.com.prineno.mobcheck.nfcTransaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.Backend;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;
import br.com.prineno.mobcheck.tag.TagSearchingActivity;
import br.com.prineno.mobcheck.transaction.SyncStatus;
import br.com.prineno.mobcheck.transaction.SyncSummaryVo;
import br.com.prineno.mobcheck.transaction.SyncVo;
import br.com.prineno.mobcheck.transaction.TransactionSummaryActivity;
import host.Host;
import host.Network;

@RunWith(RobolectricTestRunner.class)
public class NfcTransactionServiceTest {

    private Backend backend;
    private Activity main;

    @Before
    public void setUp() {
        Host.setUp();
        backend = Backend.start();
        Network.use(backend);
        AuthenticationPreferences.fromContext(Host.app()).setAccessToken(backend.tokenFor("ana@acme.example"));
        DeprecatedTransactionDAO.with(Host.app()).replaceAllWith(Arrays.asList(
                transaction("C", 1010, 1L), transaction("I", 1001, null), transaction("U", 1001, 1L),
                transaction("I", 9999, null), transaction("C", 1020, 99L)));
        main = Host.start(new Intent(Host.app(), TagSearchingActivity.class));
        // Without this, Host.next would return screens started at launch rather than the summary.
        shadowOf(Host.app()).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Each transaction() call adds 60,000 ms, so transactions are a minute apart. The field is
     * static and never reset, so later tests continue from the value earlier ones left.
     */
    private static long date = 1_700_000_000_000L;

    private static NfcTransaction transaction(String type, long serial, Long productId) {
        // date += 60_000 yields the new value, so the first call gets 1_700_000_060_000.
        return NfcTransaction.of(null, serial, type, date += 60_000, "-03:00", productId, 10L, "Depósito", 5, "ok", null,
                Arrays.asList(true, false), true, null, null, 1_893_456_000_000L, false, 1L);
    }

    /** Fires the alarm the app set when it started. */
    private static void alarm() {
        // Only the next scheduled alarm is fired, and drain lets the work it starts finish before
        // the test asserts.
        ShadowAlarmManager alarms = shadowOf(Host.app().getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Host.drain();
    }

    private static String cell(RecyclerView list, int position, int id) {
        // getChildAt only sees rows that were laid out. That is why the first test asks for a
        // 1000dp-high screen, so all five rows fit.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void legacyTransactionsArePostedByTypeStampedAndListedWithTheirStatus() {
        alarm();

        // Every legacy row has moved and carries a sync date, including the two whose status is an
        // error.
        assertTrue(DeprecatedTransactionDAO.with(Host.app()).list().isEmpty());
        assertEquals(5, TransactionDAO.with(Host.app()).list().size());
        for (NfcTransaction stored : TransactionDAO.with(Host.app()).list()) assertNotNull(stored.getSyncDateInMillis());
        // The C transaction for 1010 carried product id 1, and the backend equipment row now has
        // it.
        assertEquals(1L, backend.row("equipments", "tagSerialNumber", 1010).get("productId").getAsLong());
        assertEquals("Depósito", backend.row("equipments", "tagSerialNumber", 1001).get("extraLabel").getAsString());
        assertEquals(2, backend.rows("inspections").size());

        TransactionSummaryActivity summary = (TransactionSummaryActivity) Host.next();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.list);
        assertEquals(5, list.getChildCount());
        assertEquals("1010", cell(list, 0, R.id.inspectionSerialNumber));
        assertEquals("Extintor PQS 4kg", cell(list, 0, R.id.inspectionEquipmentName));
        assertEquals("Sincronizado", cell(list, 0, R.id.inspectionStatus));
        assertEquals("Sincronizado", cell(list, 1, R.id.inspectionStatus));
        assertEquals("Erro", cell(list, 2, R.id.inspectionStatus));
        assertEquals("Sincronizado", cell(list, 3, R.id.inspectionStatus));
        assertEquals("Inspeção não permitida para esse usuário/empresa", cell(list, 4, R.id.inspectionStatus));

        // Closing the dialog also finishes the summary activity behind it.
        dialog.findViewById(R.id.button_close).performClick();
        Host.drain();
        assertTrue(summary.isFinishing());
    }

    @Test
    public void theSummaryShowsARowWithoutSyncDateAndKeepsItsListWhenTheScreenTurns() {
        // The second row has no id, date or name, which tests how a row without a sync date is
        // shown.
        SyncSummaryVo summary = SyncSummaryVo.of(Arrays.asList(SyncVo.of(1L, date, 1010L, SyncStatus.SYNCHRONIZED, "Extintor PQS 4kg"),
                SyncVo.of(null, null, 9999L, SyncStatus.ERROR, null)));
        ActivityController<TransactionSummaryActivity> screen = Robolectric.buildActivity(TransactionSummaryActivity.class,
                new Intent(Host.app(), TransactionSummaryActivity.class).putExtra(TransactionSummaryActivity.SYNC_SUMMARY, summary)).setup();

        screen.recreate();
        Host.drain();

        // After recreate there is still exactly one fragment, so the dialog was restored rather
        // than added a second time.
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals(2, list.getChildCount());
        assertEquals("9999", cell(list, 1, R.id.inspectionSerialNumber));
        // A missing date hides its view but keeps its space, since the check is for INVISIBLE and
        // not GONE.
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.inspectionDate).getVisibility());
    }

    @Test
    public void aRunWithTheBackendDownStampsNothingAndTheNextRunSendsThemOnce() {
        // Calls then find no backend, so no transaction can be confirmed.
        Network.use(null);
        alarm();
        assertEquals(5, TransactionDAO.with(Host.app()).list().size());
        // The rows still move to TransactionDAO, but none is stamped, and no summary opens.
        for (NfcTransaction stored : TransactionDAO.with(Host.app()).list()) assertNull(stored.getSyncDateInMillis());
        assertNull(Host.next());

        Network.use(backend);
        // The first manual run sends the unstamped rows and opens the summary.
        Host.app().startService(new Intent(Host.app(), NfcTransactionService.class));
        Host.drain();
        assertTrue(Host.next() instanceof TransactionSummaryActivity);
        // A second run finds nothing unstamped, opens nothing, and adds no backend rows.
        Host.app().startService(new Intent(Host.app(), NfcTransactionService.class));
        Host.drain();
        assertNull(Host.next());
        assertEquals(5, TransactionDAO.with(Host.app()).list().size());
        assertEquals(2, backend.rows("inspections").size());
    }
}
