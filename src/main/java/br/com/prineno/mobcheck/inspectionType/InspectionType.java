/*
 * Local form of an inspection type, built from the endpoint's JSON and written to SQLite. listFrom
 * parses the response content into EndpointInspectionType records and copies each one into an
 * InspectionType; calculateContentValues then turns one instance into the column values for a row.
 * Instances are immutable and are created only through of. The EntityWithId interface is what
 * exposes calculateContentValues to the database code.
 */
package br.com.prineno.mobcheck.inspectionType;

import android.content.ContentValues;

import br.com.prineno.mobcheck.database.EntityWithId;
import br.com.prineno.mobcheck.database.SqliteUtil;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;
import br.com.prineno.mobcheck.utils.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@Getter
public final class InspectionType implements Serializable, EntityWithId {
    private static final long serialVersionUID = -8325204064839501292L;
    private final Long id;
    private final Long categoryId;
    private final Long updateDateInMillis;
    private final String name;
    private final Boolean enabled;

    private InspectionType(final Long id,
                        final Long categoryId,
                        final Long updateDateInMillis,
                        final String name,
                        final Boolean enabled) {
        this.id = id;
        this.categoryId = categoryId;
        this.updateDateInMillis = updateDateInMillis;
        this.name = name;
        this.enabled = enabled;
    }

    public static InspectionType of(final Long id,
                                 final Long categoryId,
                                 final Long updateDateInMillis,
                                 final String name,
                                 final Boolean enabled) {
        return new InspectionType(id, categoryId, updateDateInMillis, name, enabled);
    }

    /**
     * Keeps the endpoint's order, producing one InspectionType per parsed record with label stored
     * as name; if the parsed list is empty, the result is an empty ArrayList.
     */
    public static List<InspectionType> listFrom(final EndpointResponse response) {
        final List<InspectionType> inspectionTypeList = new ArrayList<>();
        final List<EndpointInspectionType> endpointInspectionTypeList = JsonUtil.listFromJson(response.getContent(), EndpointInspectionType.class);
        for (final EndpointInspectionType endpointInspectionType : endpointInspectionTypeList) {
            inspectionTypeList.add(InspectionType.of(
                    endpointInspectionType.getId(),
                    endpointInspectionType.getCategoryId(),
                    endpointInspectionType.getUpdateDateInMillis(),
                    endpointInspectionType.getLabel(),
                    endpointInspectionType.getEnabled()
            ));
        }
        return inspectionTypeList;
    }

    @Override
    public final ContentValues calculateContentValues() {
        final ContentValues values = new ContentValues();
        // The id goes to the inspection_type_id column, not to _id.
        values.put("inspection_type_id", id);
        values.put("name", name);
        values.put("update_date", updateDateInMillis);
        // enabled is passed through SqliteUtil.toSqliteBoolean rather than put as a Boolean, so it
        // is stored in that helper's representation.
        values.put("enabled", SqliteUtil.toSqliteBoolean(enabled));
        values.put("category_id", categoryId);
        return values;
    }
}
