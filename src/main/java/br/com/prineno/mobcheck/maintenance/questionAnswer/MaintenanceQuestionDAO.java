/*
 * Reads and writes maintenance questions through a MultiThreadSQLiteOpenHelper. replaceAllWith
 * hands a collection to DbReplacer for the maintenance_questions table. listByInspectionType
 * selects one inspection type's rows and maps each column by position back into a
 * MaintenanceQuestion.
 */
package br.com.prineno.mobcheck.maintenance.questionAnswer;

import android.content.Context;

import br.com.prineno.mobcheck.database.DbLister;
import br.com.prineno.mobcheck.database.DbReplacer;
import br.com.prineno.mobcheck.database.MainDBHelper;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

import java.util.Collection;
import java.util.List;

import lombok.AllArgsConstructor;

/**
 * Lombok's of accepts any helper, while with always uses the MainDBHelper singleton for the given
 * context.
 */
@AllArgsConstructor(staticName = "of")
public class MaintenanceQuestionDAO {

    private final MultiThreadSQLiteOpenHelper dbHelper;

    public static MaintenanceQuestionDAO with(Context context) {
        return MaintenanceQuestionDAO.of(MainDBHelper.singleton(context));
    }

    public void replaceAllWith(Collection<MaintenanceQuestion> maintenanceQuestions) {
        // The table name must match the columns produced by
        // MaintenanceQuestion.calculateContentValues.
        DbReplacer.of(dbHelper)
                  .replace("maintenance_questions", maintenanceQuestions);
    }

    public List<MaintenanceQuestion> listByInspectionType(Long inspectionTypeId) {
        // The query has no ORDER BY, so rows arrive in whatever order SQLite returns them, not by
        // ordinal.
        return DbLister.of(dbHelper)
                       .list("SELECT id, "
                             + "inspection_type_id, "
                             + "enabled, "
                             + "ordinal, "
                             + "type, "
                             + "question "
                             + "FROM maintenance_questions "
                             + "WHERE inspection_type_id = ?",
                             new String[] { String.valueOf(inspectionTypeId) },
                             cursor -> MaintenanceQuestion.of(cursor.getLongOrNull(0),
                                                              cursor.getLongOrNull(1),
                                                              cursor.getBoolean(2),
                                                              cursor.getIntOrNull(3),
                                                              MaintenanceQuestionType.valueOf(cursor.getStringOrNull(4)),
                                                              cursor.getStringOrNull(5)));
    }
}
