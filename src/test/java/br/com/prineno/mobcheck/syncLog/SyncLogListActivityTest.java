/*
 * Checks that the sync log screen, opened from the search screen's menu, lists the messages the
 * inspection upload wrote, newest first. Before each test, setUp signs Ana in with a token from a
 * fresh backend and runs the logged-user service; tearDown stops the backend. The test turns off
 * the equipment flag, queues two uploads and runs the upload service. It then walks the menu to
 * the log and reads its rows.
 */
package br.com.prineno.mobcheck.syncLog;

import static br.com.prineno.mobcheck.user.UserUpdateActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import backend.Backend;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.android.ServiceStarter;
import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;
import br.com.prineno.mobcheck.inspection.InspectionData;
import br.com.prineno.mobcheck.inspection.upload.InspectionUploadDAO;
import br.com.prineno.mobcheck.loggedUser.LoggedUserService;
import br.com.prineno.mobcheck.tag.TagSearchingActivity;
import host.Host;
import host.Network;

@RunWith(RobolectricTestRunner.class)
public class SyncLogListActivityTest {

    private Backend backend;

    @Before
    public void setUp() {
        Host.setUp();
        backend = Backend.start();
        Network.use(backend);
        AuthenticationPreferences.fromContext(Host.app()).setAccessToken(backend.tokenFor("ana@acme.example"));
        Host.runService(new Intent(Host.app(), LoggedUserService.class));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Reads a text view inside the list child at that position, so it only reaches rows the list
     * has already laid out.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void footerSyncLogItemListsTheEntriesTheInspectionUploadWroteNewestFirst() {
        // Turns off enabledTag on equipment 100; the assertions expect both uploads to be refused
        // with the inactive-tag message.
        backend.row("equipments", "id", 100).addProperty("enabledTag", false);
        InspectionData data = InspectionData.of(Collections.emptyList(), Collections.emptyList(), "", "");
        // Tag 1003 is queued before 1001, so newest-first puts 1001 at row 0 and 1003 at row 1.
        InspectionUploadDAO.with(Host.app()).insertUpload(1003L, 10L, data, null, null, null, null);
        InspectionUploadDAO.with(Host.app()).insertUpload(1001L, 10L, data, null, null, null, null);
        ServiceStarter.of(Host.app()).inspectionUpload();
        // Draining runs the upload service's work and writes the log entries before any screen
        // opens.
        Host.drain();

        Activity main = Host.start(new Intent(Host.app(), TagSearchingActivity.class));
        click(main, "Menu");
        // Time moves on before the menu item is clicked.
        Host.advance(1000);
        click(main, "Log de sincronização");
        // The log screen is started by hand from the intent the main screen launched for a result.
        SyncLogListActivity log = Host.start(shadowOf(main).getNextStartedActivityForResult().intent);

        ListView list = log.findViewById(android.R.id.list);
        assertEquals("Não foi possível sincronizar a inspeção da tag 1001, pois a mesma está inativa.", row(list, 0, R.id.sync_log_message));
        assertEquals("Não foi possível sincronizar a inspeção da tag 1003, pois a mesma está inativa.", row(list, 1, R.id.sync_log_message));
        // Only the length of the date text is checked, 19 characters, so the test does not hang on
        // the clock's actual value.
        assertEquals(19, row(list, 0, R.id.sync_log_date).length());
    }
}
