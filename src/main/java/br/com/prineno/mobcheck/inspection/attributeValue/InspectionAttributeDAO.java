/*
 * Reads and writes InspectionAttribute rows in the inspection_attributes table through one
 * database helper. InspectionAttributeService stores a fetched list with replaceAllWith, and
 * callers read one category's attributes back with listByCategory.
 */
package br.com.prineno.mobcheck.inspection.attributeValue;

import android.content.Context;

import br.com.prineno.mobcheck.database.DbLister;
import br.com.prineno.mobcheck.database.DbReplacer;
import br.com.prineno.mobcheck.database.MainDBHelper;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

import java.util.Collection;
import java.util.List;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(staticName = "of")
public class InspectionAttributeDAO {
    protected final MultiThreadSQLiteOpenHelper dbHelper;

    /**
     * Builds the DAO on the helper returned by MainDBHelper.singleton for this context.
     */
    public static InspectionAttributeDAO with(Context context) {
        return of(MainDBHelper.singleton(context));
    }

    public void replaceAllWith(Collection<InspectionAttribute> entities) {
        DbReplacer.of(dbHelper).replace("inspection_attributes", entities);
    }

    /**
     * Cursor columns 0 to 4 follow the SELECT order and the order of InspectionAttribute.of's
     * arguments. String.valueOf turns id 7 into the bound text "7" and a null id into "null".
     */
    public List<InspectionAttribute> listByCategory(Long inspectionCategoryId) {
        return DbLister.of(dbHelper).list(
                "SELECT id, category_id, enabled, ordinal, name" +
                        " FROM inspection_attributes" +
                        " WHERE category_id = ?",
                new String[]{String.valueOf(inspectionCategoryId)},
                cursor -> InspectionAttribute.of(
                        cursor.getLongOrNull(0),
                        cursor.getLongOrNull(1),
                        cursor.getBoolean(2),
                        cursor.getIntOrNull(3),
                        cursor.getStringOrNull(4)
                )
        );
    }
}
