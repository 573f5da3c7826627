/*
 * Holds one maintenance attribute row belonging to a category as an immutable Lombok value with a
 * static of factory. It maps itself to ContentValues for storage and converts to a
 * MaintenanceAttributeValue carrying its id and name.
 */
package br.com.prineno.mobcheck.maintenance.attributeValue;

import android.content.ContentValues;

import br.com.prineno.mobcheck.database.EntityWithId;
import br.com.prineno.mobcheck.database.SqliteUtil;

import lombok.Value;

@Value(staticConstructor = "of")
public class MaintenanceAttribute implements EntityWithId {

    Long id;

    Long categoryId;

    Boolean enabled;

    Integer ordinal;

    String name;

    @Override
    public ContentValues calculateContentValues() {

        final ContentValues contentValues = new ContentValues();

        // Keys match the column names that MaintenanceAttributeDAO.listByCategory reads back.
        contentValues.put("id", id);
        contentValues.put("category_id", categoryId);
        contentValues.put("enabled", SqliteUtil.toSqliteBoolean(enabled));
        contentValues.put("ordinal", ordinal);
        contentValues.put("name", name);

        return contentValues;
    }

    public MaintenanceAttributeValue toAttributeValue() {

        return MaintenanceAttributeValue.of(id, name, null);
    }
}
