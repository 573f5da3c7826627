/*
 * Reads and writes MaintenanceAttribute rows in the maintenance_attributes table through a shared
 * MultiThreadSQLiteOpenHelper. with gets the helper from MainDBHelper.singleton. replaceAllWith
 * hands a whole collection to DbReplacer. listByCategory runs a parameterised query through
 * DbLister and maps each cursor row back to an entity.
 */
package br.com.prineno.mobcheck.maintenance.attributeValue;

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
public class MaintenanceAttributeDAO {

    protected final MultiThreadSQLiteOpenHelper dbHelper;

    public static MaintenanceAttributeDAO with(@NonNull final Context context) {

        return MaintenanceAttributeDAO.of(MainDBHelper.singleton(context));
    }

    public void replaceAllWith(@NonNull final Collection<MaintenanceAttribute> maintenanceAttributes) {

        DbReplacer.of(dbHelper).replace("maintenance_attributes", maintenanceAttributes);
    }

    public List<MaintenanceAttribute> listByCategory(@NonNull final Long categoryId) {

        // The category id is bound as a string argument to the ? placeholder rather than
        // concatenated into the SQL.
        final String[] arguments = new String[]{String.valueOf(categoryId)};

        final String selectSql =
                "SELECT id, category_id, enabled, ordinal, name " +
                "FROM maintenance_attributes " +
                "WHERE category_id = ?";

        // Cursor indices 0 to 4 follow the SELECT column order, so reordering the column list
        // requires changing these indices too.
        return DbLister.of(dbHelper).list(
                selectSql,
                arguments,
                cursor -> MaintenanceAttribute.of(
                        cursor.getLongOrNull(0),
                        cursor.getLongOrNull(1),
                        cursor.getBoolean(2),
                        cursor.getIntOrNull(3),
                        cursor.getStringOrNull(4)));
    }
}
