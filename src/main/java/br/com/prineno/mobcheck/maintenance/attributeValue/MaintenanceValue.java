/*
 * Immutable value pairing a maintenance id and an attribute id with the entered text.
 */
package br.com.prineno.mobcheck.maintenance.attributeValue;

import lombok.Value;

@Value(staticConstructor = "of")
public class MaintenanceValue {

    Long maintenanceId;

    Long maintenanceAttributeId;

    String value;
}
