package br.com.prineno.mobcheck.serviceOrder.enums;

/**
 * Renaming or reordering constants changes their name() text and ordinal() values.
 */
public enum ServiceOrderStatusEnum {
    PENDING,    // Equipamento pendente, não começou a ser realizada
    PARTIAL,    // Equipamento que parcialmente finalizado
    FINISHED,  // Equipamento que todo O.S. foi finalizada
    CANCELLED;// Equipamento que todo O.S. foi cancelada
}
