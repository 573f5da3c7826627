/*
 * Immutable inspection-type attribute record that carries data from the endpoint JSON into a
 * database row. listFrom turns a response body into records, and calculateContentValues maps one
 * record onto the columns that InspectionTypeAttributeDAO reads back.
 */
package br.com.prineno.mobcheck.inspectionType;

import android.content.ContentValues;

import br.com.prineno.mobcheck.database.EntityWithId;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;
import br.com.prineno.mobcheck.utils.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Value;

/**
 * Lombok makes the fields private and final, adds getters, equals and hashCode, and generates the
 * static of(id, inspectionTypeId, attribute, enabled) factory in field order.
 */
@Value(staticConstructor = "of")
public class InspectionTypeAttribute implements Serializable, EntityWithId {

    Long id;
    Long inspectionTypeId;
    String attribute;
    Boolean enabled;

    /**
     * Parses the response content as a JSON list of endpoint items and copies each item's four
     * fields into a new record, keeping the order JsonUtil returns.
     */
    public static List<InspectionTypeAttribute> listFrom(EndpointResponse endpointResponse) {
        final List<InspectionTypeAttribute> list = new ArrayList<>();
        for (final EndpointInspectionTypeAttribute eItem : JsonUtil.listFromJson(endpointResponse.getContent(),
                EndpointInspectionTypeAttribute.class))
            list.add(InspectionTypeAttribute.of(
                    eItem.getId(),
                    eItem.getInspectionTypeId(),
                    eItem.getAttribute(),
                    eItem.getEnabled()));
        return list;
    }

    @Override
    public ContentValues calculateContentValues() {
        final ContentValues values = new ContentValues();
        // Keys must match the column names the DAO selects; the id goes under
        // inspection_type_attribute_id, not id.
        values.put("inspection_type_attribute_id", this.id);
        values.put("inspection_type_id", this.inspectionTypeId);
        values.put("attribute", this.attribute);
        // SQLite stores a true Boolean as 1, which the DAO's enabled = 1 filter depends on.
        values.put("enabled", this.enabled);
        return values;
    }

}
