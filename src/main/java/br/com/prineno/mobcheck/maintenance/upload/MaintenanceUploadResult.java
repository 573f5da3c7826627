/*
 * Immutable outcome for one uploaded row, parsed from the server's JSON reply. Its id names the
 * local maintenance_uploads row, and updateWithResults writes the other two values onto that row.
 */
package br.com.prineno.mobcheck.maintenance.upload;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
@Getter
@ToString
public final class MaintenanceUploadResult {

    private final Long id;
    private final Long maintenanceId;
    private final Long uploadedAtMillis;

    public static MaintenanceUploadResult of(Long id, Long maintenanceId, Long uploadedAtMillis) {
        return new MaintenanceUploadResult(id, maintenanceId, uploadedAtMillis);
    }

}
