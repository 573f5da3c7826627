/*
 * Keeps equipment replacement records in the equipment_replace table of the TransactionsDBHelper
 * database as an upload queue. insertReplace adds a row with uploaded_at_millis unset, and
 * listReplaceBundles returns only rows where it is still NULL. updateWithResults stamps that
 * column by id from server results, which removes those rows from later listings. The expected
 * order is insert, list, upload, then update.
 */
package br.com.prineno.mobcheck.equipment.replace;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.prineno.mobcheck.database.DbLister;
import br.com.prineno.mobcheck.database.TransactionsDBHelper;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

import java.util.List;

public class EquipmentReplaceDAO {

    private final MultiThreadSQLiteOpenHelper dbHelper;

    private EquipmentReplaceDAO(MultiThreadSQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public static EquipmentReplaceDAO of(MultiThreadSQLiteOpenHelper dbHelper) {
        return new EquipmentReplaceDAO(dbHelper);
    }

    public static EquipmentReplaceDAO with(Context context) {
        return EquipmentReplaceDAO.of(TransactionsDBHelper.of(context));
    }

    /**
     * Column order matches the bundle constructor's parameter order; id is read so server results
     * can point back to the row.
     */
    public List<EquipmentReplaceBundle> listReplaceBundles() {
        String sql = "SELECT id, tag_serial_number, product_id, user_id, extra_label, "
                + "extra_code, due_date_millis, created_at_millis "
                + "FROM equipment_replace "
                + "WHERE uploaded_at_millis IS NULL";
        return DbLister
                .of(dbHelper)
                .list(
                        sql,
                        null,
                        c -> EquipmentReplaceBundle.of(
                                c.getLongOrNull(0), c.getLongOrNull(1), c.getLongOrNull(2),
                                c.getLongOrNull(3), c.getStringOrNull(4), c.getIntOrNull(5),
                                c.getLongOrNull(6), c.getLongOrNull(7)
                        )
                );
    }

    /**
     * The bundle's id and any upload time are not written, so the new row always starts out
     * pending; null bundle fields are stored as SQL NULL.
     */
    public void insertReplace(EquipmentReplaceBundle bundle) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("tag_serial_number", bundle.getTagSerialNumber());
        cv.put("product_id", bundle.getProductId());
        cv.put("user_id", bundle.getUserId());
        cv.put("extra_label", bundle.getExtraLabel());
        cv.put("extra_code", bundle.getExtraCode());
        cv.put("due_date_millis", bundle.getDueDateMillis());
        cv.put("created_at_millis", bundle.getCreatedAtMillis());

        db.insert("equipment_replace", null, cv);
        dbHelper.closeIfNeeded();
    }

    /**
     * Each result updates at most the one row whose id matches, as its own statement; for example,
     * result (7, 1000) sets uploaded_at_millis to 1000 on row 7, and unknown ids change nothing.
     * An empty list only opens and closes the helper.
     */
    public void updateWithResults(List<EquipmentReplaceResult> results) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        for (EquipmentReplaceResult result : results) {
            ContentValues cv = new ContentValues();
            cv.put("uploaded_at_millis", result.getUploadedAtMillis());

            db.update("equipment_replace", cv, "id = ?", new String[] {String.valueOf(result.getId())});
        }

        dbHelper.closeIfNeeded();
    }
}
