/*
 * Background worker that sends the pending equipment uploads to the server and records the
 * results. For each intent it lists the pending bundles and posts them as JSON. Only if that post
 * returns HTTP 200 does it also put the stored inspection type answers, and it clears those
 * locally only when the put returns 200 as well. The post's response body is then parsed as a list
 * of results and written back through the DAO.
 */
package br.com.prineno.mobcheck.equipment.upload;

import android.app.IntentService;
import android.content.Intent;

import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;
import br.com.prineno.mobcheck.inspectionType.InspectionTypeAnswer;
import br.com.prineno.mobcheck.inspectionType.InspectionTypeAnswerDAO;
import br.com.prineno.mobcheck.utils.JsonUtil;

import java.net.HttpURLConnection;
import java.util.List;

public class EquipmentUploadService extends IntentService {
    public EquipmentUploadService() {
        super(EquipmentUploadService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService runs this on its worker thread, one intent at a time. The pending list is
        // read once, before any network call.
        List<EquipmentUploadResult> results = upload(EquipmentUploadDAO.with(this).listUploadBundles());
        EquipmentUploadDAO.with(this).updateWithResults(results);
    }

    private List<EquipmentUploadResult> upload(final List<EquipmentUploadBundle> uploads) {
        final EndpointResponse response = EndpointConnection.post(this, "/mobile/equipments/upload")
                .writeString(JsonUtil.toJson(uploads))
                .calculateHandledResponse();
        // Inspection type answers are only sent after a successful equipment upload
        if (response.getResponseCode() == HttpURLConnection.HTTP_OK)
            uploadInspectionTypeAnswer();

        // The body is parsed whatever the status code was, so the results that reach the DAO
        // depend on what JsonUtil makes of that body.
        return JsonUtil.listFromJson(response.getContent(), EquipmentUploadResult.class);
    }

    private void uploadInspectionTypeAnswer() {
        final List<InspectionTypeAnswer> inspectionTypeAnswers = InspectionTypeAnswerDAO.with(this)
                .listInspectionTypeAnswer();
        final EndpointResponse response = EndpointConnection.put(this,
                "/mobile/inspectionTypes/inspection-type-answer")
                .writeString(JsonUtil.toJson(inspectionTypeAnswers))
                .calculateHandledResponse();
        if (response.getResponseCode() == HttpURLConnection.HTTP_OK){
            // The list passed to clear is the same list that was sent, not a fresh query.
            InspectionTypeAnswerDAO.with(this).clear(inspectionTypeAnswers);
        }
    }
}
