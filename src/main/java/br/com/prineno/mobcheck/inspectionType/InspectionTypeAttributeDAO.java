/*
 * Reads and rewrites the inspection_type_attributes table through a shared multithreaded SQLite
 * helper. with(Context) binds to the MainDBHelper singleton, and replaceAllWith hands the whole
 * collection to DbReplacer. listInspectionTypeAttribute rebuilds records from query rows in the
 * field order InspectionTypeAttribute.of expects.
 */
package br.com.prineno.mobcheck.inspectionType;

import android.content.Context;

import br.com.prineno.mobcheck.database.DbLister;
import br.com.prineno.mobcheck.database.DbReplacer;
import br.com.prineno.mobcheck.database.MainDBHelper;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

import java.util.Collection;
import java.util.List;

public class InspectionTypeAttributeDAO {

    private static final String LOG_TAG = InspectionTypeAttributeDAO.class.getName();

    private final MultiThreadSQLiteOpenHelper dbHelper;

    private InspectionTypeAttributeDAO(MultiThreadSQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public static InspectionTypeAttributeDAO of(MultiThreadSQLiteOpenHelper dbHelper) {
        return new InspectionTypeAttributeDAO(dbHelper);
    }

    /**
     * Most callers use this form; of(helper) takes any helper instead of the app singleton.
     */
    public static InspectionTypeAttributeDAO with(final Context context) {
        return InspectionTypeAttributeDAO.of(MainDBHelper.singleton(context));
    }

    /**
     * The table name must stay identical to the one listInspectionTypeAttribute queries.
     */
    public void replaceAllWith(final Collection<InspectionTypeAttribute> inspectionTypeAttributes) {
        DbReplacer.of(dbHelper).replace("inspection_type_attributes", inspectionTypeAttributes);
    }

    /**
     * Returns only the enabled attributes of one inspection type; a null id is bound as the text
     * null by String.valueOf. Cursor indexes 0 to 3 follow the SELECT column order, so reordering
     * the SELECT needs the same change in the lambda.
     */
    public List<InspectionTypeAttribute> listInspectionTypeAttribute(final Long inspectionTypeId) {
        return DbLister.of(dbHelper).list(
                "SELECT inspection_type_attribute_id, inspection_type_id, attribute, enabled " +
                        "FROM inspection_type_attributes " +
                        "WHERE inspection_type_id = ? " +
                        "AND enabled = 1",
                new String[]{String.valueOf(inspectionTypeId)},
                dbCursor -> InspectionTypeAttribute.of(
                        dbCursor.getLongOrNull(0),
                        dbCursor.getLongOrNull(1),
                        dbCursor.getStringOrNull(2),
                        dbCursor.getBoolean(3)));
    }

}
