/*
 * Uploads queued equipment replacements. It reads the pending bundles, POSTs them as JSON to
 * /mobile/equipments/replace, parses the reply body into results, and writes those back so the
 * matching rows stop being pending. A 200 reply to that POST also triggers a PUT of every stored
 * inspection type answer, and those answers are cleared only after their own 200 reply.
 */
package br.com.prineno.mobcheck.equipment.replace;

import android.app.IntentService;
import android.content.Intent;

import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;
import br.com.prineno.mobcheck.inspectionType.InspectionTypeAnswer;
import br.com.prineno.mobcheck.inspectionType.InspectionTypeAnswerDAO;
import br.com.prineno.mobcheck.utils.JsonUtil;

import java.net.HttpURLConnection;
import java.util.List;

public class EquipmentReplaceService extends IntentService {

    public EquipmentReplaceService() { super(EquipmentReplaceService.class.getName()); }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The pending list is sent even when empty; the same DAO type is then reopened to store
        // the returned upload times.
        List<EquipmentReplaceResult> results = upload(
                EquipmentReplaceDAO.with(this).listReplaceBundles()
        );
        EquipmentReplaceDAO.with(this).updateWithResults(results);
    }

    private List<EquipmentReplaceResult> upload(List<EquipmentReplaceBundle> bundles) {
        EndpointResponse response = EndpointConnection
                .post(this, "/mobile/equipments/replace")
                .writeString(JsonUtil.toJson(bundles))
                .calculateHandledResponse();

        // Inspection type answers are sent only after the replacement POST succeeds, so they wait
        // for the next run otherwise.
        if (response.getResponseCode() == HttpURLConnection.HTTP_OK) uploadInspectionTypeAnswer();
        // The body is parsed as results for every status code, not only 200.
        return JsonUtil.listFromJson(response.getContent(), EquipmentReplaceResult.class);
    }

    private void uploadInspectionTypeAnswer(){
        List<InspectionTypeAnswer> inspectionTypeAnswers = InspectionTypeAnswerDAO.with(this).listInspectionTypeAnswer();

        EndpointResponse inspectionTypeAnswerResponse = EndpointConnection
                .put(this, "/mobile/inspectionTypes/inspection-type-answer")
                .writeString(JsonUtil.toJson(inspectionTypeAnswers))
                .calculateHandledResponse();

        if (inspectionTypeAnswerResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
            // Clears exactly the list that was sent, so answers are removed only once the server
            // has accepted them.
            InspectionTypeAnswerDAO.with(this).clear(inspectionTypeAnswers);
        }

    }
}
