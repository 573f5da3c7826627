/*
 * Kinds of work a service order equipment entry can be.
 */
package br.com.prineno.mobcheck.serviceOrder.enums;

public enum ServiceOrderTypeEnum {
    INSPECTION,
    MAINTENANCE;
}
