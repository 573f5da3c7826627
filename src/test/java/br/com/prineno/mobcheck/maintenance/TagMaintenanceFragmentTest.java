/*
 * Robolectric tests for the maintenance page of the tag details screen. Three tests fill it for
 * the equipment with serial BELT, store it at the backend, and check the success dialog. One sets
 * a config value so the maintenance must be signed before anything is sent. Another refills the
 * page after the activity is recreated. The last checks that recycled list rows show and edit the
 * item they were rebound to.
 */
package br.com.prineno.mobcheck.maintenance;

import static br.com.prineno.mobcheck.tag.TagDetailsUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.maintenance.partReplacement.MaintenancePartReplacementArrayAdapter;
import br.com.prineno.mobcheck.maintenance.upload.MaintenanceUploadDAO;
import br.com.prineno.mobcheck.tag.TagDetailPage;
import br.com.prineno.mobcheck.tag.TagDetailsActivity;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class TagMaintenanceFragmentTest {

    /**
     * Serial of the equipment opened by QR in the storing tests; the stored maintenance's
     * tagSerialNumber must equal it.
     */
    private static final long BELT = -7214850218731839488L;

    private Backend backend;

    @Before
    public void setUp() {
        backend = backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Fills the belt's maintenance page (one attribute, one question, one part) and taps Done. */
    private void maintain(TagDetailsActivity details) {
        // Each list needs at least one row at position 0, and Done is tapped only after all three
        // are filled.
        View page = page(details, TagDetailPage.MAINTENANCE, TagMaintenanceFragment.class);
        type(row(page, R.id.attribute_value_list, 0), R.id.maintenance_value, "Ana");
        type(row(page, R.id.part_replacement_list, 0), R.id.maintenance_replacement, "2");
        tap(row(page, R.id.question_answer_list, 0), R.id.maintenance_answer_yes);
        tap(page, R.id.maintenance_button_done);
    }

    @Test
    public void maintenanceWithPartsIsStoredUploadedAndConfirmed() {
        signIn(backend);
        TagDetailsActivity details = openByQr(search(), BELT);
        maintain(details);

        // No screen was started for a result, so without the signature config Done stores at once
        // with no signing step.
        assertNull(shadowOf(details).getNextStartedActivityForResult());
        JsonObject maintenance = backend.rows("maintenances").get(0);
        assertEquals(BELT, maintenance.get("tagSerialNumber").getAsLong());
        assertEquals("Ana", maintenance.getAsJsonArray("values").get(0).getAsJsonObject().get("value").getAsString());
        assertEquals("YES", maintenance.getAsJsonArray("answers").get(0).getAsJsonObject().get("answer").getAsString());
        JsonObject replacement = maintenance.getAsJsonArray("replacements").get(0).getAsJsonObject();
        // Part row 0 maps to maintenance part 5, and the "2" typed into that row arrives as
        // quantity 2.
        assertEquals(5, replacement.get("maintenancePartId").getAsInt());
        assertEquals(2, replacement.get("quantity").getAsInt());
        // The local upload queue is empty after the backend accepted the maintenance.
        assertTrue(MaintenanceUploadDAO.with(Host.app()).listUploadBundles().isEmpty());
        assertEquals(details.getString(R.string.tag_maintenance_success_title), dialogTitle());
        tapDialog(R.id.dialog_button_done);
        // Dismissing the success dialog finishes the details activity.
        assertTrue(details.isFinishing());
    }

    @Test
    public void withTheSignatureParamTheMaintenanceIsSignedFirst() {
        // Setting config row 2 to "1" makes Done wait for a signature; the check below shows
        // nothing is sent before signing.
        backend.row("configSystem", "id", 2).addProperty("configValue", "1");
        signIn(backend);
        TagDetailsActivity details = openByQr(search(), BELT);
        maintain(details);
        assertTrue(backend.rows("maintenances").isEmpty());

        sign(details);

        // The signature arrives as a non-empty array of bytes in the stored maintenance.
        assertTrue(backend.rows("maintenances").get(0).getAsJsonArray("signatureBytes").size() > 0);
        assertEquals(details.getString(R.string.tag_maintenance_success_title), dialogTitle());
    }

    @Test
    public void afterTheScreenIsRecreatedDoneStillStoresTheMaintenance() {
        signIn(backend);
        TagDetailsActivity details = openByQr(search(), BELT);
        // The maintenance page is opened before recreate, so the recreated activity has to restore
        // it before maintain fills it again.
        page(details, TagDetailPage.MAINTENANCE, TagMaintenanceFragment.class);
        maintain(recreate(details));
        assertEquals(1, backend.rows("maintenances").size());
    }

    @Test
    public void aRecycledRowShowsAndEditsItsNewItem() {
        signIn(backend);
        // Equipment 1001 is used here because each of its lists has at least two rows.
        View page = page(openByQr(search(), 1001), TagDetailPage.MAINTENANCE, TagMaintenanceFragment.class);

        // recycled is called with positions 0 and 1 on each list. The returned row must show the
        // second item's text, not the first's.
        assertEquals("Nota fiscal", ((TextView) recycled(page, R.id.attribute_value_list, 0, 1)
                .findViewById(R.id.maintenance_attribute)).getText().toString());
        assertEquals("Descrição do serviço", ((TextView) recycled(page, R.id.question_answer_list, 0, 1)
                .findViewById(R.id.maintenance_question)).getText().toString());
        View part = recycled(page, R.id.part_replacement_list, 0, 1);
        assertEquals("Lacre", ((TextView) part.findViewById(R.id.maintenance_part)).getText().toString());
        type(part, R.id.maintenance_replacement, "3");
        ListView parts = page.findViewById(R.id.part_replacement_list);
        // The typed 3 lands on adapter item 1, so the edit went to the rebound item and not the
        // one the row first showed.
        assertEquals(3, (int) ((MaintenancePartReplacementArrayAdapter) parts.getAdapter()).listReplacements().get(1).getQuantity());
    }
}
