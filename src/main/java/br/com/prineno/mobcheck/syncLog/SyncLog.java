/*
 * Immutable record of one sync_log row, built through the generated static of factory.
 */
package br.com.prineno.mobcheck.syncLog;

import lombok.Data;

@Data(staticConstructor = "of")
public final class SyncLog {
    private final Long id;
    private final Long tagSerialNumber;
    private final Long userId;
    private final String message;
    private final Long createdAtMillis;
}
