/*
 * Immutable custom answer option for an inspection question, written to the database as a row
 * keyed by column name.
 */
package br.com.prineno.mobcheck.inspection.customAnswer;

import android.content.ContentValues;

import br.com.prineno.mobcheck.database.EntityWithId;
import br.com.prineno.mobcheck.database.SqliteUtil;

import lombok.Value;

@Value(staticConstructor = "of")
public class CustomAnswer implements EntityWithId {
    Long id;
    Long inspectionQuestionId;
    String answer;
    CustomAnswerType type;
    Boolean enabled;

    @Override
    public ContentValues calculateContentValues() {
        ContentValues values = new ContentValues();

        values.put("id", id);
        values.put("inspection_questions_id", inspectionQuestionId);
        values.put("answer", answer);
        // Stores the enum constant name, which CustomAnswerDAO reads back with valueOf; type must
        // be non-null here.
        values.put("type", type.name());
        values.put("enabled", SqliteUtil.toSqliteBoolean(enabled));

        return values;
    }
}
