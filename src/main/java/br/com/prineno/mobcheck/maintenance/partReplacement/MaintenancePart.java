/*
 * Holds one maintenance part row tied to a product, with its unit, as an immutable Lombok value.
 * It maps itself to ContentValues for the maintenance_parts columns and converts to a
 * MaintenancePartReplacement carrying id, unit and name with no quantity yet.
 */
package br.com.prineno.mobcheck.maintenance.partReplacement;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import br.com.prineno.mobcheck.database.EntityWithId;
import br.com.prineno.mobcheck.database.SqliteUtil;

import lombok.Value;

@Value(staticConstructor = "of")
public class MaintenancePart implements EntityWithId {

    Long id;

    Long productId;

    Boolean enabled;

    Integer ordinal;

    String name;

    MaintenancePartUnit unit;

    public ContentValues calculateContentValues() {

        final ContentValues contentValues = new ContentValues();

        contentValues.put("id", id);
        contentValues.put("product_id", productId);
        contentValues.put("enabled", SqliteUtil.toSqliteBoolean(enabled));
        contentValues.put("ordinal", ordinal);
        contentValues.put("name", name);
        // The unit is stored by its enum constant name, which MaintenancePartDAO turns back into a
        // constant with valueOf.
        contentValues.put("unit", unit.name());

        return contentValues;
    }

    @NonNull
    public MaintenancePartReplacement toPartReplacement() {

        return MaintenancePartReplacement.of(id, unit, name, null);
    }
}
