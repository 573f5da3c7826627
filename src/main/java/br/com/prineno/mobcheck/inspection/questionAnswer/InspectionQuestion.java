/*
 * Immutable inspection question that maps itself to database columns and starts a blank answer for
 * the form. InspectionQuestionDAO reads these rows back, and the adapter shows them through
 * InspectionQuestionAnswer.
 */
package br.com.prineno.mobcheck.inspection.questionAnswer;

import android.content.ContentValues;

import br.com.prineno.mobcheck.database.EntityWithId;
import br.com.prineno.mobcheck.database.SqliteUtil;

import lombok.Value;

@Value(staticConstructor = "of")
public class InspectionQuestion implements EntityWithId {

    Long id;

    Long inspectionTypeId;

    Boolean enabled;

    Integer ordinal;

    InspectionQuestionType type;

    String question;

    @Override
    public ContentValues calculateContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", this.id);
        contentValues.put("inspection_type_id", this.inspectionTypeId);
        contentValues.put("enabled", SqliteUtil.toSqliteBoolean(this.enabled));
        contentValues.put("ordinal", this.ordinal);
        // The type is stored by enum name, which InspectionQuestionDAO parses back with valueOf.
        contentValues.put("type", this.type.name());
        contentValues.put("question", this.question);
        return contentValues;
    }

    public InspectionQuestionAnswer toQuestionAnswer() {
        // The answer and its custom type both start as null, which the adapter treats as
        // unanswered.
        return InspectionQuestionAnswer.of(this.id, this.type, this.question, null, null);
    }

}
