/*
 * Immutable value for one equipment_uploads row, read and written by the DAO and sent to the
 * server as JSON.
 */
package br.com.prineno.mobcheck.equipment.upload;

import lombok.Value;

@Value(staticConstructor = "of")
public class EquipmentUploadBundle {
    Long id;
    Long tagSerialNumber;
    Long productId;
    Long userId;
    String extraLabel;
    Integer extraCode;
    Long dueDateMillis;
    Long createdAtMillis;
}
