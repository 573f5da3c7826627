/*
 * Question definition for one inspection type. MaintenanceQuestionService fills it from JSON, and
 * MaintenanceQuestionDAO rebuilds it from the maintenance_questions table. calculateContentValues
 * maps each field to its column for the EntityWithId contract. toQuestionAnswer turns the question
 * into the mutable, unanswered row model that the list adapter edits.
 */
package br.com.prineno.mobcheck.maintenance.questionAnswer;

import android.content.ContentValues;

import br.com.prineno.mobcheck.database.EntityWithId;
import br.com.prineno.mobcheck.database.SqliteUtil;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
public final class MaintenanceQuestion implements EntityWithId {

    private final Long id;
    private final Long inspectionTypeId;
    private final Boolean enabled;
    /**
     * Stored and read back as given; listByInspectionType does not sort by it, so rows are not
     * returned ordered by ordinal.
     */
    private final Integer ordinal;
    private final MaintenanceQuestionType type;
    private final String question;

    private MaintenanceQuestion(Long id,
                                Long inspectionTypeId,
                                Boolean enabled,
                                Integer ordinal,
                                MaintenanceQuestionType type,
                                String question) {
        this.id = id;
        this.inspectionTypeId = inspectionTypeId;
        this.enabled = enabled;
        this.ordinal = ordinal;
        this.type = type;
        this.question = question;
    }

    public static MaintenanceQuestion of(Long id,
                                         Long inspectionTypeId,
                                         Boolean enabled,
                                         Integer ordinal,
                                         MaintenanceQuestionType type,
                                         String question) {
        return new MaintenanceQuestion(id, inspectionTypeId, enabled, ordinal, type, question);
    }

    @Override
    public ContentValues calculateContentValues() {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("inspection_type_id", inspectionTypeId);
        // SQLite has no boolean column type, so the flag goes through SqliteUtil.toSqliteBoolean;
        // the DAO reads it back with cursor.getBoolean.
        contentValues.put("enabled", SqliteUtil.toSqliteBoolean(enabled));
        contentValues.put("ordinal", ordinal);
        // Stored by enum name so the DAO can restore it with MaintenanceQuestionType.valueOf;
        // renaming a constant makes older rows unreadable, and a null type throws
        // NullPointerException here.
        contentValues.put("type", type.name());
        contentValues.put("question", question);
        return contentValues;
    }

    public MaintenanceQuestionAnswer toQuestionAnswer() {
        // The answer starts as null, which the adapter treats as unanswered and draws with the
        // soft-blue colours.
        return MaintenanceQuestionAnswer.of(id, type, question, null);
    }
}
