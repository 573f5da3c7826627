/*
 * Robolectric tests of the inspection page of the tag details screen, driven through helpers
 * imported statically from TagDetailsUser. Each test signs in, opens tag 1001 by QR, fills the
 * page and goes through done, signature and confirmation. It then reads the backend's last
 * inspection for that tag, or its row count, and the local upload queue to see what was sent or
 * kept. Seeded rows are edited through backend.row to change the page's behavior, such as the
 * earlier inspection's result, the signature config value or the tag's enabled flag.
 */
package br.com.prineno.mobcheck.inspection;

import static br.com.prineno.mobcheck.tag.TagDetailsUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.android.ServiceStarter;
import br.com.prineno.mobcheck.inspection.attributeValue.InspectionAttributeValueArrayAdapter;
import br.com.prineno.mobcheck.inspection.upload.InspectionUploadDAO;
import br.com.prineno.mobcheck.syncLog.SyncLogDAO;
import br.com.prineno.mobcheck.tag.TagDetailPage;
import br.com.prineno.mobcheck.tag.TagDetailsActivity;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class TagInspectionFragmentTest {

    private Backend backend;

    @Before
    public void setUp() {
        // backend() comes from the TagDetailsUser static import; tearDown stops what it returns.
        backend = backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Opens the INSPECTION page of the details screen, which is expected to host a
     * TagInspectionFragment.
     */
    private View openInspection(TagDetailsActivity details) {
        return page(details, TagDetailPage.INSPECTION, TagInspectionFragment.class);
    }

    /** Answers the first question with that button and the text question; the custom one keeps its first option. */
    private View answer(View page, int button) {
        tap(row(page, R.id.question_answer_list, 0), button);
        type(row(page, R.id.question_answer_list, 1), R.id.inspection_answer_text, "Bem sinalizado");
        return page.findViewById(R.id.inspection_button_done);
    }

    @Test
    public void signedQrInspectionIsStoredUploadedAndBecomesTheTagsLastInspection() {
        signIn(backend);
        TagDetailsActivity details = openByQr(search(), 1001);
        View page = openInspection(details);

        // Attribute row 1 is the seal number; the three questions are a yes/no, a text and a
        // custom spinner question.
        assertEquals("Número do lacre", ((TextView) row(page, R.id.attribute_value_list, 1).findViewById(R.id.inspection_attribute)).getText().toString());
        assertEquals(3, ((ListView) page.findViewById(R.id.question_answer_list)).getCount());
        // The value typed in attribute row 0 is the first value in the upload, as the "8" checked
        // below shows.
        type(row(page, R.id.attribute_value_list, 0), R.id.inspection_value, "8");
        View done = answer(page, R.id.inspection_answer_yes);
        type(page, R.id.edit_txt_observation, "Sem observações");
        tap(done);
        sign(details);
        tapDialog(R.id.dialog_button_confirm);

        JsonObject last = backend.lastInspection(1, 1001);
        assertEquals("Sem observações", last.get("observation").getAsString());
        assertEquals("8", last.getAsJsonArray("values").get(0).getAsJsonObject().get("value").getAsString());
        assertEquals("Bem sinalizado", last.getAsJsonArray("answers").get(1).getAsJsonObject().get("answer").getAsString());
        // Signing produces non-empty signature bytes; no latitude is sent.
        assertTrue(last.getAsJsonArray("signatureBytes").size() > 0);
        assertNull(last.get("latitude"));
        // An empty upload queue shows the inspection went out at once rather than being kept for
        // later.
        assertTrue(InspectionUploadDAO.with(Host.app()).listUploadBundles().isEmpty());
        assertEquals(details.getString(R.string.tag_inspection_success_title), dialogTitle());
        tapDialog(R.id.dialog_button_done);
        // Pressing done on the success dialog finishes the details screen.
        assertTrue(details.isFinishing());
    }

    @Test
    public void doneWaitsForEveryAnswerAndTheJustificationAfterANonConformingInspection() {
        // Marks the seeded earlier inspection as not all yes, which makes the page ask for a
        // justification.
        backend.row("inspections", "id", 500).addProperty("allAnswersYes", false);
        signIn(backend);
        TagDetailsActivity details = openByQr(search(), 1001);
        View page = openInspection(details);
        View done = page.findViewById(R.id.inspection_button_done);

        // One of three questions answered is not enough to enable done.
        tap(row(page, R.id.question_answer_list, 0), R.id.inspection_answer_yes);
        assertFalse(done.isEnabled());
        answer(page, R.id.inspection_answer_yes);
        assertFalse(done.isEnabled());
        assertEquals(View.VISIBLE, page.findViewById(R.id.edit_txt_justification).getVisibility());
        // Spaces alone do not count as a justification.
        type(page, R.id.edit_txt_justification, "   ");
        assertFalse(done.isEnabled());
        type(page, R.id.edit_txt_justification, "Lacre trocado");
        assertTrue(done.isEnabled());
        tap(done);
        sign(details);
        tapDialog(R.id.dialog_button_confirm);
        assertEquals("Lacre trocado", backend.lastInspection(1, 1001).get("justification").getAsString());
    }

    @Test
    public void aNoOrNegativeCustomAnswerIsSentOnlyAfterConfirmation() {
        signIn(backend);
        TagDetailsActivity details = openByQr(search(), 1001);
        View page = openInspection(details);
        View done = answer(page, R.id.inspection_answer_no);

        tap(done);
        assertEquals(details.getString(R.string.inspection_with_negative_confirm_title), dialogTitle());
        // Cancelling the negative-answer warning starts nothing for result, so the signature step
        // is not opened.
        tapDialog(R.id.dialog_button_cancel);
        assertNull(shadowOf(details).getNextStartedActivityForResult());
        tap(row(page, R.id.question_answer_list, 0), R.id.inspection_answer_yes);
        ((Spinner) row(page, R.id.question_answer_list, 2).findViewById(R.id.answer_spinner)).setSelection(1);
        Host.drain();
        tap(done);
        assertEquals(details.getString(R.string.inspection_with_negative_confirm_title), dialogTitle());
        tapDialog(R.id.dialog_button_confirm);
        sign(details);
        tapDialog(R.id.dialog_button_confirm);

        // The result stays not all yes even though the first answer was switched back to yes,
        // because the custom answer is negative.
        assertFalse(backend.lastInspection(1, 1001).get("allAnswersYes").getAsBoolean());
    }

    @Test
    public void withoutTheSignatureParamTheInspectionIsConfirmedUnsigned() {
        // Setting config row 1 to "0" switches off the signature step, so the plain confirm dialog
        // shows instead.
        backend.row("configSystem", "id", 1).addProperty("configValue", "0");
        signIn(backend);
        TagDetailsActivity details = openByQr(search(), 1001);

        tap(answer(openInspection(details), R.id.inspection_answer_yes));
        assertNull(shadowOf(details).getNextStartedActivityForResult());
        assertEquals(details.getString(R.string.inspection_confirm_title), dialogTitle());
        tapDialog(R.id.dialog_button_confirm);

        assertTrue(backend.lastInspection(1, 1001).get("signatureBytes") == null);
        assertEquals(details.getString(R.string.tag_inspection_success_title), dialogTitle());
    }

    @Test
    public void anInspectionOfADisabledTagIsLoggedKeptAndSentOnceTheTagIsEnabled() {
        signIn(backend);
        TagDetailsActivity details = openByQr(search(), 1001);
        tap(answer(openInspection(details), R.id.inspection_answer_yes));
        sign(details);
        // The tag is disabled after signing but before confirming, so the upload is refused when
        // it is sent.
        backend.row("equipments", "id", 100).addProperty("enabledTag", false);
        tapDialog(R.id.dialog_button_confirm);

        // The single row is the seeded inspection; the new one stays in the local queue, and the
        // refusal is written to the sync log naming the tag.
        assertEquals(1, backend.rows("inspections").size());
        assertEquals(1, InspectionUploadDAO.with(Host.app()).listUploadBundles().size());
        assertEquals("Não foi possível sincronizar a inspeção da tag 1001, pois a mesma está inativa.",
                SyncLogDAO.with(Host.app()).listSyncLog().get(0).getMessage());

        // Once the tag is enabled again, running the upload service sends the queued bundle and
        // empties the queue.
        backend.row("equipments", "id", 100).addProperty("enabledTag", true);
        ServiceStarter.of(Host.app()).inspectionUpload();
        Host.drain();
        assertEquals(2, backend.rows("inspections").size());
        assertTrue(InspectionUploadDAO.with(Host.app()).listUploadBundles().isEmpty());
    }

    @Test
    public void afterTheScreenIsRecreatedDoneStillStoresTheInspection() {
        signIn(backend);
        // recreate returns the new activity instance; done must still store the inspection from
        // it, giving the seeded row plus the new one.
        TagDetailsActivity details = recreate(openByQr(search(), 1001));
        tap(answer(openInspection(details), R.id.inspection_answer_yes));
        sign(details);
        tapDialog(R.id.dialog_button_confirm);
        assertEquals(2, backend.rows("inspections").size());
    }

    @Test
    public void aRecycledRowShowsAndEditsItsNewItemAndKeepsTheChosenOption() {
        signIn(backend);
        View page = openInspection(openByQr(search(), 1001));
        ((Spinner) row(page, R.id.question_answer_list, 2).findViewById(R.id.answer_spinner)).setSelection(1);
        Host.drain();

        // recycled is used to rebind the row view built for position 0 so that it shows position
        // 1.
        View attribute = recycled(page, R.id.attribute_value_list, 0, 1);
        assertEquals("Número do lacre", ((TextView) attribute.findViewById(R.id.inspection_attribute)).getText().toString());
        type(attribute, R.id.inspection_value, "8");
        ListView attributes = page.findViewById(R.id.attribute_value_list);
        // The typed value lands in adapter item 1, the item the recycled row now shows, not item
        // 0.
        assertEquals("8", ((InspectionAttributeValueArrayAdapter) attributes.getAdapter()).listValues().get(1).getValue());
        assertEquals("Observações sobre o local", ((TextView) recycled(page, R.id.question_answer_list, 0, 1)
                .findViewById(R.id.inspection_question)).getText().toString());
        // The spinner rebound from position 0 to position 2 shows the option chosen earlier for
        // position 2.
        assertEquals(1, ((Spinner) recycled(page, R.id.question_answer_list, 0, 2).findViewById(R.id.answer_spinner)).getSelectedItemPosition());
    }
}
