/*
 * Sends pending inspections to the server and records which ones came back as results.
 * onHandleIntent reads the pending bundles and, if there are any, runs a connectivity check. When
 * connected, clearDisableTags asks the server for each bundle's tag status, drops bundles whose
 * tag is disabled, logs a sync message for each dropped bundle, and posts the rest as JSON.
 * uploadInspections then parses the response into InspectionUploadResult items and hands them to
 * the DAO, which marks those rows as uploaded.
 */
package br.com.prineno.mobcheck.inspection.upload;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.com.prineno.mobcheck.android.AsyncExecutor;
import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;
import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;
import br.com.prineno.mobcheck.syncLog.SyncLogDAO;
import br.com.prineno.mobcheck.tag.TagStatus;
import br.com.prineno.mobcheck.utils.JsonUtil;

import java.util.Iterator;
import java.util.List;

public class InspectionUploadService extends IntentService {

    public InspectionUploadService() {
        super(InspectionUploadService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<InspectionUploadBundle> pendingUploadList = InspectionUploadDAO.with(this).listUploadBundles();

        // With nothing pending, no network call is made at all.
        if (pendingUploadList.size() > 0) {
            AsyncExecutor.of(() -> EndpointConnection
                    .getConnectivityStatus(this))
                    .execute(connected -> startUpload(connected, pendingUploadList));
        }
    }

    /**
     * When not connected nothing is sent, and the rows stay pending and are read again the next
     * time an intent is handled.
     */
    private void startUpload(boolean connected, List<InspectionUploadBundle> pendingUploadList) {
        if (connected) {
            AsyncExecutor.of(() -> clearDisableTags(pendingUploadList))
                    .execute(response -> uploadInspections(response));
        }
    }

    /**
     * The caller's list is changed in place through the iterator, which avoids the
     * ConcurrentModificationException that removing from the list mid-loop would throw. A dropped
     * bundle's row keeps a null uploaded_at_millis, so it is listed again on the next run.
     */
    public EndpointResponse clearDisableTags(List<InspectionUploadBundle> pendingUploadList) {

        Iterator<InspectionUploadBundle> iterator = pendingUploadList.iterator();
        while (iterator.hasNext()) {
            InspectionUploadBundle inspectionUploadBundle = iterator.next();
            TagStatus status = getCompanyTagStatus(this, inspectionUploadBundle.getTagSerialNumber());
            if (status == TagStatus.DISABLE) {

                iterator.remove();

                SyncLogDAO.with(this).insertSyncLog(
                        inspectionUploadBundle.getTagSerialNumber(),
                        inspectionUploadBundle.getUserId(),
                        "Não foi possível sincronizar a inspeção da tag " + inspectionUploadBundle.getTagSerialNumber() + ", pois a mesma está inativa."
                );
            }
        }

        return EndpointConnection
                .post(this, "/mobile/inspections/upload")
                .writeString(JsonUtil.toJson(pendingUploadList))
                .calculateHandledResponse();
    }

    public void uploadInspections(EndpointResponse response) {
        List<InspectionUploadResult> resultList = JsonUtil.listFromJson(response.getContent(), InspectionUploadResult.class);
        InspectionUploadDAO.with(this).updateWithResults(resultList);
    }

    /**
     * Builds the path from the serial and the logged user's company id, so serial 42 and company 7
     * give /mobile/tag/42/company-tag-status/7. Content of -1, 0 or 1 maps to NOT_EXIST, DISABLE
     * or ENABLE, while null content or any other integer falls through to ENABLE. Any exception,
     * such as non-numeric content failing parseInt, gives NOT_EXIST.
     */
    public TagStatus getCompanyTagStatus(Context context, Long serialNumber) {
        try {
            long companyId = AuthenticationPreferences.fromContext(context).getLoggedUserCompanyId();
            EndpointResponse response = EndpointConnection
                    .get(context, "/mobile/tag/" + serialNumber + "/company-tag-status/" + companyId)
                    .calculateEndpointResponse();

            if (response.getContent() != null) {
                int status = Integer.parseInt(response.getContent());

                if (status == -1) {
                    return TagStatus.NOT_EXIST;
                }
                if (status == 0) {
                    return TagStatus.DISABLE;
                }
                if (status == 1) {
                    return TagStatus.ENABLE;
                }
            }
        } catch (Exception exception) {
            return TagStatus.NOT_EXIST;
        }
        return TagStatus.ENABLE;
    }
}
