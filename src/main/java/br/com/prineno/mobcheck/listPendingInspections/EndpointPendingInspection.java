/*
 * Immutable value holding one pending inspection as read from the server's JSON;
 * PendingInspection.listFromResponse parses a list of these and copies each field into a
 * PendingInspection.
 */
package br.com.prineno.mobcheck.listPendingInspections;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The static of factory takes its parameters in field declaration order, so reordering fields
 * changes argument positions at every caller.
 */
@AllArgsConstructor(staticName = "of")
@Data
public final class EndpointPendingInspection implements Serializable {
    private final static long serialVersionUID = 4336149836788786731L;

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
}
