/*
 * Reads and writes the local equipments table through a SQLite helper passed to of, or through
 * MainDBHelper.singleton when built with a context. replaceAllWith hands the whole collection to
 * DbReplacer under the table name. The two lookups build SQL, map each cursor row into
 * Equipment.of in column order, and log a warning and return null instead of an empty result.
 */
package br.com.prineno.mobcheck.equipment;

import android.content.Context;
import android.util.Log;

import br.com.prineno.mobcheck.database.DbLister;
import br.com.prineno.mobcheck.database.DbReplacer;
import br.com.prineno.mobcheck.database.MainDBHelper;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

import java.util.Collection;
import java.util.List;

public class EquipmentDAO {

    private static final String LOG_TAG = EquipmentDAO.class.getName();

    private final MultiThreadSQLiteOpenHelper dbHelper;

    private EquipmentDAO(MultiThreadSQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public static EquipmentDAO of(MultiThreadSQLiteOpenHelper dbHelper) {
        return new EquipmentDAO(dbHelper);
    }

    public static EquipmentDAO with(Context context) {
        return EquipmentDAO.of(MainDBHelper.singleton(context));
    }

    /**
     * Passes the table name and every given row to DbReplacer in one call; how existing rows are
     * treated is decided by DbReplacer.replace.
     */
    public void replaceAllWith(Collection<Equipment> equipments) {
        DbReplacer
                .of(dbHelper)
                .replace("equipments", equipments);
    }

    /**
     * serialNumber must be non-null because toString is called on it, and its value is joined
     * straight into the WHERE clause, so no selection arguments are passed. Products are not
     * joined here, so the product name slot is always null.
     */
    public Equipment getBySerialNumber(Long serialNumber) {
        final String query = "SELECT id, tagSerialNumber, enabledTag, extraLabel, extraCode, dueDate, productId "
                + "FROM equipments "
                + "WHERE tagSerialNumber = " + serialNumber.toString();

        List<Equipment> list = DbLister
                .of(dbHelper)
                .list(query, null, cursor -> Equipment.of(
                        cursor.getLongOrNull(0), cursor.getLongOrNull(1), cursor.getBoolean(2),
                        cursor.getStringOrNull(3), cursor.getIntOrNull(4), cursor.getLongOrNull(5),
                        cursor.getLongOrNull(6), null
                ));
        // Both zero matches and two or more matches give null, so callers see the same result
        // either way and only the log tells them apart; for example, two rows sharing tag 500 make
        // getBySerialNumber(500L) return null.
        if (list.isEmpty()) {
            Log.w(LOG_TAG, "No equipment found with serial number " + serialNumber);
            return null;
        } else if (list.size() > 1) {
            Log.w(LOG_TAG, "More than one equipment found with serial number " + serialNumber);
            return null;
        }

        return list.get(0);
    }

    /**
     * The LEFT JOIN keeps equipment whose productId has no products row, with the name column read
     * as null.
     */
    public List<Equipment> getAll() {
        final String query = "SELECT e.id, e.tagSerialNumber, e.enabledTag, e.extraLabel, e.extraCode, e.dueDate, "
                + "e.productId, p.name "
                + "FROM equipments e LEFT JOIN products p on e.productId = p.product_id";

        List<Equipment> list = DbLister
                .of(dbHelper)
                .list(query, new String[] {}, cursor -> Equipment.of(
                        cursor.getLongOrNull(0), cursor.getLongOrNull(1), cursor.getBoolean(2),
                        cursor.getStringOrNull(3), cursor.getIntOrNull(4), cursor.getLongOrNull(5),
                        cursor.getLongOrNull(6), cursor.getStringOrNull(7)
                ));
        // An empty table yields null rather than an empty list, so callers must null-check before
        // iterating.
        if (list.isEmpty()) {
            Log.w(LOG_TAG, "No equipment found");
            list = null;
        }

        return list;
    }
}
