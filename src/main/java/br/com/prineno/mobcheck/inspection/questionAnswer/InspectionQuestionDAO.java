/*
 * Reads and writes the inspection_questions table through a SQLite helper. replaceAllWith hands a
 * whole collection to DbReplacer for that table, and listByInspectionType maps the enabled rows of
 * one inspection type back into InspectionQuestion objects.
 */
package br.com.prineno.mobcheck.inspection.questionAnswer;

import android.content.Context;

import br.com.prineno.mobcheck.database.DbLister;
import br.com.prineno.mobcheck.database.DbReplacer;
import br.com.prineno.mobcheck.database.MainDBHelper;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

import java.util.Collection;
import java.util.List;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(staticName = "of")
public class InspectionQuestionDAO {

    private final MultiThreadSQLiteOpenHelper dbHelper;

    /**
     * Uses the helper returned by MainDBHelper.singleton for the context.
     */
    public static InspectionQuestionDAO with(Context context) {
        return of(MainDBHelper.singleton(context));
    }

    public void replaceAllWith(Collection<InspectionQuestion> inspectionQuestions) {
        DbReplacer
            .of(this.dbHelper)
            .replace("inspection_questions", inspectionQuestions);
    }

    /**
     * Cursor indexes 0 to 5 follow the SELECT column order, so the two must change together.
     * valueOf throws if the stored type name is not an InspectionQuestionType constant.
     */
    public List<InspectionQuestion> listByInspectionType(Long inspectionTypeId) {
        return DbLister
            .of(this.dbHelper)
            .list(
                "SELECT id, inspection_type_id, enabled, ordinal, type, question " +
                "FROM inspection_questions " +
                "WHERE inspection_type_id = ? AND enabled = 1",
                new String[] { String.valueOf(inspectionTypeId) },
                inspectionQuestionCursor -> InspectionQuestion.of(
                    inspectionQuestionCursor.getLongOrNull(0),
                    inspectionQuestionCursor.getLongOrNull(1),
                    inspectionQuestionCursor.getBoolean(2),
                    inspectionQuestionCursor.getIntOrNull(3),
                    InspectionQuestionType.valueOf(inspectionQuestionCursor.getStringOrNull(4)),
                    inspectionQuestionCursor.getStringOrNull(5)
                )
            );
    }

}
