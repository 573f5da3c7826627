/*
 * Stores and reads CustomAnswer rows in inspection_custom_answer through one database helper.
 * CustomAnswerService passes the server's list to replaceAllWith, and getByInspectionQuestionId
 * loads the answers of one question.
 */
package br.com.prineno.mobcheck.inspection.customAnswer;

import android.content.Context;
import android.util.Log;

import br.com.prineno.mobcheck.database.DbLister;
import br.com.prineno.mobcheck.database.DbReplacer;
import br.com.prineno.mobcheck.database.MainDBHelper;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

import java.util.Collection;
import java.util.List;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(staticName = "of")
public class CustomAnswerDAO {
    private static final String LOG_TAG = CustomAnswerDAO.class.getName();

    private final MultiThreadSQLiteOpenHelper dbHelper;

    public static CustomAnswerDAO with(Context context) {
        return of(MainDBHelper.singleton(context));
    }

    public void replaceAllWith(Collection<CustomAnswer> customAnswers) {
        DbReplacer.of(dbHelper).replace("inspection_custom_answer", customAnswers);
    }

    /**
     * Column indexes follow the SELECT order. The stored type text goes through
     * CustomAnswerType.valueOf, which throws NullPointerException for a null column and
     * IllegalArgumentException for any name other than POSITIVE, NEGATIVE or NA.
     */
    public List<CustomAnswer> getByInspectionQuestionId(Long inspectionQuestionId) {
        List<CustomAnswer> list = DbLister.of(dbHelper).list(
                "SELECT id, inspection_questions_id, answer, type, enabled" +
                        " FROM inspection_custom_answer" +
                        " WHERE inspection_questions_id = ?;",
                new String[]{String.valueOf(inspectionQuestionId)},
                cursor -> CustomAnswer.of(
                        cursor.getLongOrNull(0),
                        cursor.getLongOrNull(1),
                        cursor.getStringOrNull(2),
                        CustomAnswerType.valueOf(cursor.getStringOrNull(3)),
                        cursor.getBoolean(4)
                )
        );
        // An empty result is only logged as a warning; callers still receive the empty list, not
        // null.
        if (list.isEmpty()) {
            Log.w(LOG_TAG, "No config system found with inspectionQuestionId " + inspectionQuestionId);
        }
        return list;
    }
}
