/*
 * Reads and writes the pending_inspections table through one helper, and findByCursor turns every
 * selected row into a PendingInspection. The service replaces the whole table with server data.
 * The list methods read either open rows (completion_date null) or finished rows still waiting for
 * upload (pending_upload 1). Apart from the replace, the only write path is getCurrentStatusOS: it
 * closes the open rows for an equipment serial, then reports how far the whole service order has
 * got.
 */
package br.com.prineno.mobcheck.listPendingInspections;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.prineno.mobcheck.database.DbCursor;
import br.com.prineno.mobcheck.database.DbLister;
import br.com.prineno.mobcheck.database.DbReplacer;
import br.com.prineno.mobcheck.database.MainDBHelper;
import br.com.prineno.mobcheck.utils.DateFormatter;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PendingInspectionDAO {

	private static final String LOG_TAG = PendingInspectionDAO.class.getName();

	private final MultiThreadSQLiteOpenHelper dbHelper;

	private PendingInspectionDAO(MultiThreadSQLiteOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	public static PendingInspectionDAO of(MultiThreadSQLiteOpenHelper dbHelper) {
		return new PendingInspectionDAO(dbHelper);
	}

	public static PendingInspectionDAO with(Context context) {
		// Uses the MainDBHelper singleton, so every DAO built this way shares one helper.
		return of(MainDBHelper.singleton(context));
	}

	public void replaceAllWith(Collection<PendingInspection> pendingInspections) {
		DbReplacer.of(dbHelper).replace("pending_inspections", pendingInspections);
	}

	public List<PendingInspection> listPendingsInspections() {
		return DbLister.of(dbHelper)
				.list("SELECT p.id, p.service_order_id, p.equipment_serial_number, p.name, p.type, p.responsible_user_id, p.responsible_user_name, p.completion_date, p.service_order_start_date, p.service_order_end_date, p.service_order_priority, p.product_name, p.extra_code, p.extra_label, p.pending_upload FROM pending_inspections p WHERE p.completion_date IS NULL", null, dbCursor -> PendingInspectionDAO.this.findByCursor(dbCursor));
	}

	public List<String> getCurrentStatusOS(Long serialNumberEquipment, Boolean isFinished) {
		// Finds the open rows for the serial first. With none, null is returned and nothing is
		// written.
		List<PendingInspection> equipmentsSO = DbLister.of(dbHelper).list("SELECT p.id, p.service_order_id, p.equipment_serial_number, p.name, p.type, p.responsible_user_id, p.responsible_user_name, p.completion_date, p.service_order_start_date, p.service_order_end_date, p.service_order_priority, p.product_name, p.extra_code, p.extra_label, p.pending_upload FROM pending_inspections p WHERE p.equipment_serial_number = " + serialNumberEquipment + " AND p.completion_date IS NULL", null, dbCursor -> PendingInspectionDAO.this.findByCursor(dbCursor));

		if (equipmentsSO.isEmpty()) return null;

		// If the serial is open in several service orders, only the order of the first row
		// returned by the query is closed.
		Long idOs = equipmentsSO.get(0).getServiceOrderId();
		// A finished inspection is stored with pending_upload 0. Otherwise it gets 1, which
		// getListUploadPendings then picks up because completion_date is now set.
		Integer pendingUpload = isFinished ? 0 : 1;

		UpdateCompletionDate(serialNumberEquipment, idOs, pendingUpload);

		// Re-reads every row of that service order after the update, open or closed, so the count
		// includes the rows just stamped.
		List<PendingInspection> equipments = DbLister.of(dbHelper).list("SELECT p.id, p.service_order_id, p.equipment_serial_number, p.name, p.type, p.responsible_user_id, p.responsible_user_name, p.completion_date, p.service_order_start_date, p.service_order_end_date, p.service_order_priority, p.product_name, p.extra_code, p.extra_label, p.pending_upload FROM pending_inspections p WHERE p.service_order_id = " + idOs, null, dbCursor -> PendingInspectionDAO.this.findByCursor(dbCursor));

		Integer countConcluded = 0;
		String status;

		for (PendingInspection pending : equipments) {
			if(pending.getCompletionDate() != null) countConcluded++;
		}

		// Example: 4 rows with 1 completed gives PARTIAL, and 4 of 4 gives FINISHED. A count of
		// zero also falls through to FINISHED.
		status = (countConcluded > 0 && countConcluded < equipments.size()) ? "PARTIAL" : "FINISHED";

		// Builds a two-item list: the status, then the service order id as text.
		List<String> response = new ArrayList<String>();
		response.add(status);
		response.add(equipments.get(0).getServiceOrderId().toString());

		return response;
	}

	public Long getIdEquipmentSOBySerial(Long serialNumberEquipment) {
		// Returns the row id, not the service order id, of the first open row for the serial, or
		// null if there is none.
		List<PendingInspection> equipmentsSO = DbLister.of(dbHelper).list("SELECT p.id, p.service_order_id, p.equipment_serial_number, p.name, p.type, p.responsible_user_id, p.responsible_user_name, p.completion_date, p.service_order_start_date, p.service_order_end_date, p.service_order_priority, p.product_name, p.extra_code, p.extra_label, p.pending_upload FROM pending_inspections p WHERE equipment_serial_number = " + serialNumberEquipment + " AND completion_date IS NULL", null, dbCursor -> PendingInspectionDAO.this.findByCursor(dbCursor));
		if (equipmentsSO.isEmpty()) return null;

		return equipmentsSO.get(0).getId();
	}

	public List<PendingInspection> getListUploadPendings() {
		// Selects rows closed locally with pending_upload 1, meaning completed but not yet sent.
		return DbLister.of(dbHelper).list("SELECT p.id, p.service_order_id, p.equipment_serial_number, p.name, p.type, p.responsible_user_id, p.responsible_user_name, p.completion_date, p.service_order_start_date, p.service_order_end_date, p.service_order_priority, p.product_name, p.extra_code, p.extra_label, p.pending_upload FROM pending_inspections p WHERE p.pending_upload = 1 AND p.completion_date IS NOT NULL", null, dbCursor -> PendingInspectionDAO.this.findByCursor(dbCursor));
	}

	public List<String> countInspetionsAndMaitenance() {
		// Counts open rows per type: the first item is inspections and the second is maintenance.
		String inspectionCount = DbLister.of(dbHelper).count("SELECT COUNT(*) FROM pending_inspections p WHERE type = 'INSPECTION' AND completion_date IS NULL", dbCursor -> PendingInspectionDAO.this.findByCursor(dbCursor));
		String maintenanceCount = DbLister.of(dbHelper).count("SELECT COUNT(*) FROM pending_inspections p WHERE type = 'MAINTENANCE' AND completion_date IS NULL", dbCursor -> PendingInspectionDAO.this.findByCursor(dbCursor));

		List<String> response = new ArrayList<String>();
		response.add(inspectionCount);
		response.add(maintenanceCount);

		return response;
	}

	private PendingInspection findByCursor(DbCursor dbCursor) {
		// The indexes follow the column order of the SELECT shared by every list query here, so
		// changing that column list means changing these indexes.
		return PendingInspection.of(dbCursor.getLongOrNull(0), dbCursor.getLongOrNull(1), dbCursor.getLongOrNull(2), dbCursor.getStringOrNull(3), dbCursor.getStringOrNull(4), dbCursor.getLongOrNull(5), dbCursor.getStringOrNull(6), dbCursor.getStringOrNull(7), dbCursor.getStringOrNull(8), dbCursor.getStringOrNull(9), dbCursor.getStringOrNull(10), dbCursor.getStringOrNull(11), dbCursor.getStringOrNull(13), dbCursor.getStringOrNull(12), dbCursor.getIntOrNull(14));
	}

	/**
	 * Stamps completion_date and pending_upload on the open rows with this serial in this service
	 * order.
	 */
	private void UpdateCompletionDate(Long serialNumberEquipment, Long idOs, Integer pendingUpload) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("completion_date", DateFormatter.current().formatAmericanDate());
		values.put("pending_upload", pendingUpload);
		// The completion_date IS NULL guard keeps the first date and upload flag on rows that are
		// already closed.
		db.update("pending_inspections", values, "equipment_serial_number = ? AND service_order_id = ? AND completion_date IS NULL", new String[] { String.valueOf(serialNumberEquipment), String.valueOf(idOs) });
	}
}
