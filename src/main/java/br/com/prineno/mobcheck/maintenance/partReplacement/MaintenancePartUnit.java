/*
 * Units for part quantities; the constant names are what gets stored in the unit column.
 */
package br.com.prineno.mobcheck.maintenance.partReplacement;

public enum MaintenancePartUnit {

    UNITS,
    LITRES,
    KILOGRAMS,
    METRES,
    NA
}
