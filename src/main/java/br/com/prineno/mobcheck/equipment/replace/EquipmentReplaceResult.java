/*
 * Immutable server answer pairing an equipment_replace row id with its upload time.
 */
package br.com.prineno.mobcheck.equipment.replace;

import lombok.Value;

@Value(staticConstructor="of")
public class EquipmentReplaceResult {
    Long id;
    Long uploadedAtMillis;
}
