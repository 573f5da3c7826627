/*
 * Immutable value recording how many units of one maintenance part belong to one maintenance. The
 * private constructor forces creation through of. Lombok generates the getters and toString, and
 * equals and hashCode compare all three fields.
 */
package br.com.prineno.mobcheck.maintenance.partReplacement;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
public final class MaintenanceReplacement {

    private final Long maintenanceId;
    private final Long maintenancePartId;
    private final Integer quantity;

    private MaintenanceReplacement(Long maintenanceId,
                                   Long maintenancePartId,
                                   Integer quantity) {
        this.maintenanceId = maintenanceId;
        this.maintenancePartId = maintenancePartId;
        this.quantity = quantity;
    }

    /**
     * Passes its arguments straight through with no checks, so any field, quantity included, may
     * be null.
     */
    public static MaintenanceReplacement of(Long maintenanceId,
                                            Long maintenancePartId,
                                            Integer quantity) {
        return new MaintenanceReplacement(maintenanceId,
                                          maintenancePartId,
                                          quantity);
    }
}
