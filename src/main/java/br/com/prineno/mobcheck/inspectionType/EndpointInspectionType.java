/*
 * Immutable value holding one inspection type as the endpoint delivers it. InspectionType.listFrom
 * reads each of these through the Lombok getters and copies its fields into an InspectionType,
 * with label becoming name.
 */
package br.com.prineno.mobcheck.inspectionType;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@Getter
public final class EndpointInspectionType implements Serializable {
    /**
     * The same serialVersionUID is declared in the other endpoint classes of this package. Java
     * serialization also checks the class name, so the shared number does not make the classes
     * interchangeable.
     */
    private static final long serialVersionUID = 7301380005066720163L;
    private final Long id;
    private final Long categoryId;
    private final Long updateDateInMillis;
    private final String label;
    private final Boolean enabled;

    private EndpointInspectionType(final Long id,
                        final Long categoryId,
                        final Long updateDateInMillis,
                        final String label,
                        final Boolean enabled) {
        this.id = id;
        this.categoryId = categoryId;
        this.updateDateInMillis = updateDateInMillis;
        this.label = label;
        this.enabled = enabled;
    }

    public static EndpointInspectionType of(final Long id,
                                 final Long categoryId,
                                 final Long updateDateInMillis,
                                 final String label,
                                 final Boolean enabled) {
        return new EndpointInspectionType(id, categoryId, updateDateInMillis, label, enabled);
    }
}
