/*
 * Reads and writes MaintenancePart rows in the maintenance_parts table over the shared helper from
 * MainDBHelper.singleton. replaceAllWith passes a collection to DbReplacer. listByProduct queries
 * the rows for one product through DbLister and rebuilds each entity from the cursor.
 */
package br.com.prineno.mobcheck.maintenance.partReplacement;

import android.content.Context;

import androidx.annotation.NonNull;

import br.com.prineno.mobcheck.database.DbLister;
import br.com.prineno.mobcheck.database.DbReplacer;
import br.com.prineno.mobcheck.database.MainDBHelper;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

import java.util.Collection;
import java.util.List;

import lombok.AllArgsConstructor;

@AllArgsConstructor(staticName = "of")
public class MaintenancePartDAO {

    private final MultiThreadSQLiteOpenHelper dbHelper;

    @NonNull
    public static MaintenancePartDAO with(@NonNull final Context context) {

        return MaintenancePartDAO.of(MainDBHelper.singleton(context));
    }

    public void replaceAllWith(@NonNull final Collection<MaintenancePart> maintenanceParts) {

        DbReplacer.of(dbHelper).replace("maintenance_parts", maintenanceParts);
    }

    @NonNull
    public List<MaintenancePart> listByProduct(@NonNull final Long productId) {

        // The product id is bound to the ? placeholder as a string rather than concatenated into
        // the SQL.
        final String[] arguments = new String[]{String.valueOf(productId)};

        final String selectSql =
                "SELECT id, product_id, enabled, ordinal, name, unit " +
                "FROM maintenance_parts " +
                "WHERE product_id = ?";

        // Cursor indices follow the SELECT column order, so the column list and the indices must
        // change together.
        return DbLister.of(dbHelper).list(
                selectSql,
                arguments,
                cursor -> MaintenancePart.of(
                        cursor.getLongOrNull(0),
                        cursor.getLongOrNull(1),
                        cursor.getBoolean(2),
                        cursor.getIntOrNull(3),
                        cursor.getStringOrNull(4),
                        MaintenancePartUnit.valueOf(cursor.getStringOrNull(5))));
    }
}
