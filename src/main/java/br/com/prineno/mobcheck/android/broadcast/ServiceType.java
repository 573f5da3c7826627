/*
 * Identifies each sync service that reports progress, and maps each one to a Portuguese label for
 * display. ServiceStatusBroadcasterReceiver uses the constants as map keys and calls toLabel on
 * those still running.
 */
package br.com.prineno.mobcheck.android.broadcast;

import br.com.prineno.mobcheck.CaseException;

public enum ServiceType {

    LOGGED_USER,
    CATEGORY,
    INSPECTION_TYPE,
    PRODUCT,
    INSPECTION_ATTRIBUTE,
    INSPECTION_QUESTION,
    MAINTENANCE_ATTRIBUTE,
    MAINTENANCE_QUESTION,
    MAINTENANCE_PART,
    MAINTENANCE_UPLOAD,
    TRANSACTION,
    EQUIPMENT,
    CONFIG_SYSTEM,
    CUSTOM_ANSWER,
    SERVICE_ORDER,
    PENDING_INSPECTIONS,
    USER;

    public String toLabel() {
        switch (this) {
            // USER and LOGGED_USER share one label.
            case USER:
            case LOGGED_USER:
                return "usuários";
            case CATEGORY:
                return "categorias";
            case INSPECTION_TYPE:
                return "subcategorias";
            case PRODUCT:
                return "produtos";
            case INSPECTION_ATTRIBUTE:
                return "atributos de inspeção";
            case INSPECTION_QUESTION:
                return "questões de inspeção";
            case MAINTENANCE_ATTRIBUTE:
                return "atributos de manutenção";
            case MAINTENANCE_QUESTION:
                return "questões de manutenção";
            case MAINTENANCE_PART:
                return "peças de manutenção";
            case MAINTENANCE_UPLOAD:
                return "upload de manutenção";
            case TRANSACTION:
                return "transações";
            case EQUIPMENT:
                return "equipamentos";
            case CONFIG_SYSTEM:
                return "configuração de sistema";
            case CUSTOM_ANSWER:
                return "resposta personalizada";
            case SERVICE_ORDER:
                return "ordem de serviço";
            case PENDING_INSPECTIONS:
                return "inpençoes pendentes";
            // Every current constant has a case, so this throws only for a constant added without
            // a matching label.
            default:
                throw CaseException.unimplemented(name());
        }
    }

}
