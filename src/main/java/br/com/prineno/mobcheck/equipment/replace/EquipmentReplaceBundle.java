/*
 * Immutable value for one equipment replacement row; Lombok generates getters and the static of
 * factory.
 */
package br.com.prineno.mobcheck.equipment.replace;

import lombok.Value;

@Value(staticConstructor="of")
public class EquipmentReplaceBundle {
    Long id;
    Long tagSerialNumber;
    Long productId;
    Long userId;
    String extraLabel;
    Integer extraCode;
    Long dueDateMillis;
    Long createdAtMillis;
}
