/*
 * Inspection record shared by two paths: listFromResponse turns a server response's JSON content
 * into EndpointPendingInspection objects and copies each into a PendingInspection, while
 * calculateContentValues maps the same fields to database column names. Both classes carry the
 * same fifteen fields, so adding a field means changing EndpointPendingInspection, the from copy
 * and the column mapping together.
 */
package br.com.prineno.mobcheck.listPendingInspections;

import android.content.ContentValues;

import br.com.prineno.mobcheck.database.EntityWithId;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;
import br.com.prineno.mobcheck.utils.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Usado tanto para ler JSONs q vem do server
 * como para interagir com o banco de dados sqlite
 */
@AllArgsConstructor(staticName = "of")
@Data
public final class PendingInspection implements Serializable, EntityWithId {

    private final Long id;

    private final Long serviceOrderId;

    private final Long equipmentSerialNumber;

    private final String name;

    private final String type;

    private final Long responsibleUserId;

    private final String responsibleUsername;

    private final String completionDate;

    private final String serviceOrderStartDate;

    private final String serviceOrderEndDate;

    private final String serviceOrderPriority;

    private final String productName;

    private final String extraLabel;

    private final String extraCode;

    private final Integer pendingUpload;

    /**
     * Arguments reach of purely by position in field order; runs of same-typed fields, such as the
     * three leading Longs, mean a misordered argument still compiles and silently swaps values.
     */
    private static PendingInspection from(final EndpointPendingInspection i) {
        return PendingInspection.of(
                i.getId(),
                i.getServiceOrderId(),
                i.getEquipmentSerialNumber(),
                i.getName(),
                i.getType(),
                i.getResponsibleUserId(),
                i.getResponsibleUsername(),
                i.getCompletionDate(),
                i.getServiceOrderStartDate(),
                i.getServiceOrderEndDate(),
                i.getServiceOrderPriority(),
                i.getProductName(),
                i.getExtraLabel(),
                i.getExtraCode(),
                i.getPendingUpload()
        );
    }

    /**
     * Builds a new list with one PendingInspection per element of the list JsonUtil returns, in
     * that same order.
     */
    public static List<PendingInspection> listFromResponse(final EndpointResponse response) {
        final List<PendingInspection> pendingInspections = new ArrayList<>();
        final List<EndpointPendingInspection> endpointPendingInspections =
                JsonUtil.listFromJson(response.getContent(), EndpointPendingInspection.class);
        for (final EndpointPendingInspection e : endpointPendingInspections) {
            pendingInspections.add(PendingInspection.from(e));
        }
        return pendingInspections;
    }

    @Override
    public ContentValues calculateContentValues() {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("service_order_id", serviceOrderId);
        contentValues.put("equipment_serial_number", equipmentSerialNumber);
        contentValues.put("name", name);
        contentValues.put("type", type);
        contentValues.put("responsible_user_id", responsibleUserId);
        contentValues.put("responsible_user_name", responsibleUsername);
        contentValues.put("completion_date", completionDate);
        contentValues.put("service_order_start_date", serviceOrderStartDate);
        contentValues.put("service_order_end_date", serviceOrderEndDate);
        contentValues.put("service_order_priority", serviceOrderPriority);
        contentValues.put("product_name", productName);
        contentValues.put("extra_label", extraLabel);
        contentValues.put("extra_code", extraCode);
        contentValues.put("pending_upload", pendingUpload);
        return contentValues;
    }
}
