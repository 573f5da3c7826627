/*
 * Immutable record of one inspection attribute that turns itself into a database row keyed by
 * column name, and into an InspectionAttributeValue for the editing list.
 */
package br.com.prineno.mobcheck.inspection.attributeValue;

import android.content.ContentValues;

import br.com.prineno.mobcheck.database.EntityWithId;
import br.com.prineno.mobcheck.database.SqliteUtil;

import lombok.Value;

@Value(staticConstructor = "of")
public class InspectionAttribute implements EntityWithId {
    Long id, categoryId;
    Boolean enabled;
    Integer ordinal;
    String name;

    /**
     * Column keys here must match the SELECT in InspectionAttributeDAO.listByCategory. The enabled
     * flag goes through SqliteUtil rather than being put as a Boolean.
     */
    public ContentValues calculateContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("category_id", categoryId);
        values.put("enabled", SqliteUtil.toSqliteBoolean(enabled));
        values.put("ordinal", ordinal);
        values.put("name", name);
        return values;
    }

    public InspectionAttributeValue toAttributeValue() {
        return InspectionAttributeValue.of(id, name, null);
    }
}
