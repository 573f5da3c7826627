package br.com.prineno.mobcheck.serviceOrder.enums;

/**
 * Declared from lowest to highest, so ordinal() and compareTo follow priority order.
 */
public enum ServiceOrderPriorityEnum {
    LOWEST,   // Prioridade baixissima
    LOW,     // Prioridade baixa
    AVERAGE, // Prioridade media
    HIGH,   // Prioridade alta
    HIGHEST;// Prioridade altissima
}
