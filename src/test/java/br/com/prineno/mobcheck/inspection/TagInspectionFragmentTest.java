package br.com.prineno.mobcheck.inspection;

import static br.com.prineno.mobcheck.tag.TagDetailsUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.inspection.upload.InspectionUploadDAO;
import br.com.prineno.mobcheck.tag.TagDetailPage;
import br.com.prineno.mobcheck.tag.TagDetailsActivity;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class TagInspectionFragmentTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private View openInspection(TagDetailsActivity details) {
        return page(details, TagDetailPage.INSPECTION, TagInspectionFragment.class);
    }

    @Test
    public void signedQrInspectionIsStoredUploadedAndBecomesTheTagsLastInspection() {
        signIn(backend);
        TagDetailsActivity details = openByQr(search(), 1001);
        View page = openInspection(details);

        assertEquals("Número do lacre", ((TextView) row(page, R.id.attribute_value_list, 1).findViewById(R.id.inspection_attribute)).getText().toString());
        assertEquals(3, ((android.widget.ListView) page.findViewById(R.id.question_answer_list)).getCount());
        type(row(page, R.id.attribute_value_list, 0), R.id.inspection_value, "8");
        tap(row(page, R.id.question_answer_list, 0), R.id.inspection_answer_yes);
        type(row(page, R.id.question_answer_list, 1), R.id.inspection_answer_text, "Bem sinalizado");
        type(page, R.id.edit_txt_observation, "Sem observações");
        tap(page, R.id.inspection_button_done);
        sign(details);
        tapDialog(R.id.dialog_button_confirm);

        JsonObject last = backend.lastInspection(1, 1001);
        assertEquals("Sem observações", last.get("observation").getAsString());
        assertEquals("8", last.getAsJsonArray("values").get(0).getAsJsonObject().get("value").getAsString());
        assertEquals("Bem sinalizado", last.getAsJsonArray("answers").get(1).getAsJsonObject().get("answer").getAsString());
        assertTrue(last.getAsJsonArray("signatureBytes").size() > 0);
        assertTrue(InspectionUploadDAO.with(Host.app()).listUploadBundles().isEmpty());
        assertEquals(details.getString(R.string.tag_inspection_success_title), dialogTitle());
        tapDialog(R.id.dialog_button_done);
        assertTrue(details.isFinishing());
    }
}
