/*
 * Reads and rewrites the inspection_types table through the shared SQLite helper. replaceAllWith
 * stores a full list of inspection types, and findCategoryIdByInspectionTypeId looks up one type's
 * category. listInspectionTypes returns every type of a category, enabled or not, mapped into
 * InspectionType records.
 */
package br.com.prineno.mobcheck.inspectionType;

import android.content.Context;
import android.util.Log;

import br.com.prineno.mobcheck.database.DbLister;
import br.com.prineno.mobcheck.database.DbReplacer;
import br.com.prineno.mobcheck.database.MainDBHelper;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

import java.util.Collection;
import java.util.List;

public class InspectionTypeDAO {

    private static final String LOG_TAG = InspectionTypeDAO.class.getName();

    private final MultiThreadSQLiteOpenHelper dbHelper;

    private InspectionTypeDAO(MultiThreadSQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public static InspectionTypeDAO of(MultiThreadSQLiteOpenHelper dbHelper) {
        return new InspectionTypeDAO(dbHelper);
    }

    public static InspectionTypeDAO with(final Context context) {
        return InspectionTypeDAO.of(MainDBHelper.singleton(context));
    }

    /**
     * The table name must match the one both queries below read from.
     */
    public void replaceAllWith(final Collection<InspectionType> inspectionTypes) {
        DbReplacer.of(dbHelper).replace("inspection_types", inspectionTypes);
    }

    /**
     * Returns null both when no row matches and when several do, logging a warning in each case,
     * so callers cannot tell those apart from a stored null category_id. For example, one matching
     * row with category_id 7 gives 7, but two rows give null.
     */
    public Long findCategoryIdByInspectionTypeId(final Long inspectionTypeId) {
        final List<Long> categoryIdList = DbLister.of(dbHelper).list(
                "SELECT category_id FROM inspection_types WHERE inspection_type_id = ?",
                new String[]{String.valueOf(inspectionTypeId)},
                dbCursor -> dbCursor.getLongOrNull(0));

        if (categoryIdList.isEmpty()) {
            Log.w(LOG_TAG, "No categoryId found");
            return null;
        }
        if (categoryIdList.size() > 1) {
            Log.w(LOG_TAG, "More than one categoryId found");
            return null;
        }
        return categoryIdList.get(0);
    }

    /**
     * Unlike the attribute query, this one does not filter on enabled; cursor indexes 0 to 4
     * follow the SELECT order and feed InspectionType.of in that same order.
     */
    public List<InspectionType> listInspectionTypes(final Long categoryId) {
        return DbLister.of(dbHelper).list(
                "SELECT it.inspection_type_id, it.category_id, it.update_date, it.name, it.enabled " +
                        "FROM inspection_types it " +
                        "WHERE it.category_id = ?",
                new String[]{String.valueOf(categoryId)},
                dbCursor -> InspectionType.of(
                        dbCursor.getLongOrNull(0),
                        dbCursor.getLongOrNull(1),
                        dbCursor.getLongOrNull(2),
                        dbCursor.getStringOrNull(3),
                        dbCursor.getBoolean(4)));
    }

}
