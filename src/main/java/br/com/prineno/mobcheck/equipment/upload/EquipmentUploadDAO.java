/*
 * Reads and writes the equipment_uploads table through a multi-thread SQLite helper. Rows whose
 * uploaded_at_millis is NULL count as pending: they are read into bundles for the upload service,
 * new rows are inserted from bundles, and server results later stamp an upload time on each
 * returned id so that row drops out of the pending list. Both write methods call closeIfNeeded on
 * the helper when they finish.
 */
package br.com.prineno.mobcheck.equipment.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.prineno.mobcheck.database.DbLister;
import br.com.prineno.mobcheck.database.TransactionsDBHelper;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

import java.util.List;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class EquipmentUploadDAO {
    private final MultiThreadSQLiteOpenHelper dbHelper;

    public static EquipmentUploadDAO of(final MultiThreadSQLiteOpenHelper dbHelper) {
        return new EquipmentUploadDAO(dbHelper);
    }

    /**
     * Each call creates a new DAO over the transactions database helper for the given context.
     */
    public static EquipmentUploadDAO with(final Context context) {
        return EquipmentUploadDAO.of(TransactionsDBHelper.of(context));
    }

    // Only uploads that have not been sent yet
    public List<EquipmentUploadBundle> listUploadBundles() {
        // Cursor indices 0 to 7 follow the SELECT column order and the order of the bundle's
        // factory parameters, so reordering either one breaks the mapping; the null argument is
        // the selection args, since the query has no placeholders.
        return DbLister.of(dbHelper).list("SELECT id, tag_serial_number, product_id, user_id, extra_label, " +
                "extra_code, due_date_millis, created_at_millis " +
                "FROM equipment_uploads WHERE uploaded_at_millis IS NULL", null, (cursor) -> EquipmentUploadBundle.of(
                cursor.getLongOrNull(0),
                cursor.getLongOrNull(1),
                cursor.getLongOrNull(2),
                cursor.getLongOrNull(3),
                cursor.getStringOrNull(4),
                cursor.getIntOrNull(5),
                cursor.getLongOrNull(6),
                cursor.getLongOrNull(7)
        ));
    }

    public void insertUpload(EquipmentUploadBundle equipmentUploadBundle) {
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Neither id nor uploaded_at_millis is put, so both take the table's defaults; the
        // uploaded_at_millis default must be NULL for listUploadBundles to pick the new row up.
        final ContentValues contentValues = new ContentValues();
        contentValues.put("tag_serial_number", equipmentUploadBundle.getTagSerialNumber());
        contentValues.put("product_id", equipmentUploadBundle.getProductId());
        contentValues.put("user_id", equipmentUploadBundle.getUserId());
        contentValues.put("extra_label", equipmentUploadBundle.getExtraLabel());
        contentValues.put("extra_code", equipmentUploadBundle.getExtraCode());
        contentValues.put("due_date_millis", equipmentUploadBundle.getDueDateMillis());
        contentValues.put("created_at_millis", equipmentUploadBundle.getCreatedAtMillis());
        database.insert("equipment_uploads", null, contentValues);
        dbHelper.closeIfNeeded();
    }

    public void updateWithResults(List<EquipmentUploadResult> results) {
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Each result updates only the row whose id matches, for example id 5 with time 1000 sets
        // uploaded_at_millis to 1000 on row 5. A null id becomes the string "null" and matches no
        // row. A null time writes NULL, which leaves the row pending. An empty list changes
        // nothing.
        for (EquipmentUploadResult result : results) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("uploaded_at_millis", result.getUploadedAtMillis());
            database.update("equipment_uploads", contentValues, "id = ?", new String[]{String.valueOf(result.getId())});
        }
        dbHelper.closeIfNeeded();
    }
}
