package br.com.prineno.mobcheck.equipment.upload;

import lombok.Value;

/**
 * One entry per sent row: id matches equipment_uploads.id, and uploadedAtMillis marks it sent.
 */
@Value(staticConstructor = "of")
public class EquipmentUploadResult {
    Long id;
    Long uploadedAtMillis;
}
