/*
 * Lists the states a synchronisation entry can be in, each with a Portuguese title for display.
 */
package br.com.prineno.mobcheck.transaction;

import br.com.prineno.mobcheck.CaseException;

public enum SyncStatus {
    PENDING,
    RUNNING,
    SYNCHRONIZED,
    INSUFICIENT_TAGS,
    ERROR,
    INSPECTION_NOT_ALLOWED;

    @Override
    public String toString() {
        // The constant name gets a prefix, so PENDING prints as SyncStatus.PENDING.
        return "SyncStatus." + this.name();
    }

    public String calculateTitle() {
        switch (this) {
            case PENDING:
                return "Pendente";
            case RUNNING:
                return "Processando";
            case SYNCHRONIZED:
                return "Sincronizado";
            case INSUFICIENT_TAGS:
                return "Tags Insuficientes";
            case ERROR:
                return "Erro";
            case INSPECTION_NOT_ALLOWED:
                return "Inspeção não permitida para esse usuário/empresa";
            default:
                // Unreachable for the six current constants; a constant added without its own case
                // throws here.
                throw CaseException.unimplemented(this.name());
        }
    }
}
