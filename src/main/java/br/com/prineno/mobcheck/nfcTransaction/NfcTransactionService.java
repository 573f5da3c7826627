/*
 * Runs one sync pass on the IntentService worker thread. It first moves the records from the older
 * transaction store into the current table, then collects the stored transactions that have no
 * sync date and posts them to the server. Update and create transactions go together to the
 * equipment endpoint, and inspection transactions go to the inspection endpoint. The two reply
 * summaries are merged, and a non-empty result is written back to the table and broadcast. RUNNING
 * and DONE status broadcasts bracket the whole pass.
 */
package br.com.prineno.mobcheck.nfcTransaction;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import br.com.prineno.mobcheck.android.broadcast.Broadcaster;
import br.com.prineno.mobcheck.android.broadcast.ServiceStatus;
import br.com.prineno.mobcheck.android.broadcast.ServiceType;
import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;
import br.com.prineno.mobcheck.equipment.EndpointEquipment;
import br.com.prineno.mobcheck.inspection.EndpointInspection;
import br.com.prineno.mobcheck.transaction.SyncSummaryVo;
import br.com.prineno.mobcheck.utils.JsonUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Deprecated
public class NfcTransactionService extends IntentService {

    private static final String LOG_TAG = NfcTransactionService.class.getName();

    public NfcTransactionService() {
        super("NfcTransactionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.w(LOG_TAG, "Handling intent");

        // RUNNING goes out before any work starts. DONE at the end is reached only if nothing in
        // between throws, so listeners should not count on a DONE after every RUNNING.
        Broadcaster.of(this).broadcastServiceStatus(ServiceType.TRANSACTION, ServiceStatus.RUNNING);

        // The import must run before the table is listed, so that migrated rows are part of the
        // unsynced set sent in this same pass.
        importDeprecatedTransactions();

        ArrayList<NfcTransaction> nfcTransactions = new ArrayList<>();
        // Only rows whose sync date is still null are sent. Rows that already carry a date are
        // left out, so they are not posted again.
        for (NfcTransaction nfcTransaction : TransactionDAO.with(this).list()) {
            if (nfcTransaction.getSyncDateInMillis() == null) {
                nfcTransactions.add(nfcTransaction);
            }
        }

        SyncSummaryVo syncSummaryVo = synchronizeTransactions(nfcTransactions);

        // The summary is empty when both lists were empty or both posts returned a status other
        // than 200. In that case nothing is written to the table and no summary is broadcast.
        if (!syncSummaryVo.isEmpty()) {

            TransactionDAO.with(this).updateWithSyncSummary(syncSummaryVo);

            Broadcaster.of(this).broadcastSyncSummary(syncSummaryVo);
        }

        Broadcaster.of(this).broadcastServiceStatus(ServiceType.TRANSACTION, ServiceStatus.DONE);
    }

    private void importDeprecatedTransactions() {

        List<NfcTransaction> transactions = DeprecatedTransactionDAO.with(this).list();

        TransactionDAO.with(this).importDeprecatedTransactions(transactions);

        // The old store is emptied only after the import call returns. The next pass then finds
        // nothing to import. If the import throws, this line is skipped and the old rows stay for
        // a later pass.
        DeprecatedTransactionDAO.with(this).replaceAllWith(Collections.emptySet());
    }

    private SyncSummaryVo synchronizeTransactions(List<NfcTransaction> transactions) {

        List<NfcTransaction> inspections = new ArrayList<>();
        List<NfcTransaction> equipments = new ArrayList<>();

        // A transaction whose type matches none of the three cases falls through the switch and is
        // dropped from this pass. Its row keeps a null sync date.
        for (NfcTransaction transaction : transactions) {

            // "U" (update) and "C" (create) go to equipments, "I" to inspections
            switch (transaction.getTransactionType()) {
                case NfcTransaction.UPDATE_TAG:
                case NfcTransaction.CREATE_TAG:
                    equipments.add(transaction);
                    break;
                case NfcTransaction.INSPECTION:
                    inspections.add(transaction);
                    break;
            }
        }

        // The two posts are independent. An empty summary from the equipment post does not stop
        // the inspection post, and merge combines whatever each one returned.
        SyncSummaryVo equipmentSyncSummaryVo = upsertEquipments(equipments);

        SyncSummaryVo inspectionsSyncSummaryVo = createInspections(inspections);

        return SyncSummaryVo.merge(equipmentSyncSummaryVo, inspectionsSyncSummaryVo);
    }

    private SyncSummaryVo createInspections(List<NfcTransaction> inspections) {

        // No request is made when there are no inspections.
        if (inspections.isEmpty()) {
            return SyncSummaryVo.empty();
        }

        List<EndpointInspection> endpointInspections = new ArrayList<>();

        for (NfcTransaction inspection : inspections) {

            // The local id is sent with each inspection. Entries in the reply are later matched by
            // their transaction id against the row's _id in TransactionDAO.updateWithSyncSummary.
            endpointInspections.add(EndpointInspection.of(inspection.getId(),
                    inspection.getTagSerialNumber(),
                    inspection.getTransactionDateInMillis(),
                    inspection.getTransactionTimezoneOffset(),
                    inspection.getProductId(),
                    inspection.getUserId(),
                    inspection.getExtraLabel(),
                    inspection.getExtraCode(),
                    inspection.getInspectionResult(),
                    inspection.getInspectionStatus(),
                    inspection.getExpired(),
                    inspection.getInspectionObservation(),
                    inspection.getInspectionObservationAfterInvalid()));
        }

        EndpointResponse endpointResponse = EndpointConnection.post(this, "/mobile/inspections")
                .writeString(JsonUtil.toJson(endpointInspections))
                .calculateHandledResponse();

        // Any status other than 200, such as 201 or 500, yields an empty summary. Those rows keep
        // a null sync date and are sent again on the next pass.
        if (endpointResponse.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return SyncSummaryVo.empty();
        }

        return SyncSummaryVo.fromJsonString(endpointResponse.getContent());
    }

    private SyncSummaryVo upsertEquipments(List<NfcTransaction> equipments) {

        if (equipments.isEmpty()) {
            return SyncSummaryVo.empty();
        }

        List<EndpointEquipment> endpointEquipments = new ArrayList<>();

        for (NfcTransaction equipment : equipments) {

            // Equipment entries carry the shared identifying fields plus only the equipment due
            // date. None of the inspection result or observation fields are included.
            endpointEquipments.add(EndpointEquipment.of(equipment.getId(),
                    equipment.getTagSerialNumber(),
                    equipment.getTransactionDateInMillis(),
                    equipment.getTransactionTimezoneOffset(),
                    equipment.getProductId(),
                    equipment.getUserId(),
                    equipment.getExtraLabel(),
                    equipment.getExtraCode(),
                    equipment.getEquipmentDueDateInMillis()));
        }

        EndpointResponse endpointResponse = EndpointConnection.post(this, "/mobile/equipments")
                .writeString(JsonUtil.toJson(endpointEquipments))
                .calculateHandledResponse();

        // As with inspections, any status other than 200 discards the reply, and the rows stay
        // unsynced.
        if (endpointResponse.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return SyncSummaryVo.empty();
        }

        return SyncSummaryVo.fromJsonString(endpointResponse.getContent());
    }
}
