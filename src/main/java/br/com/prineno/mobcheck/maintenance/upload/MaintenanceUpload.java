/*
 * Immutable pending-upload row read from maintenance_uploads by the DAO. Instances come only from
 * the static factory because the constructor is private, and Lombok supplies getters, equality and
 * toString.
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
public final class MaintenanceUpload {

    private final Long id;
    private final Long tagSerialNumber;
    private final Long userId;
    /**
     * Epoch milliseconds from the device clock, taken when insertUpload stored the row.
     */
    private final Long createdAtMillis;
    private final byte[] signatureBytes;
    private final byte[] photoBytes;

    public static MaintenanceUpload of(Long id, Long tagSerialNumber, Long userId, Long createdAtMillis,
                                       byte[] signatureBytes, byte[] photoBytes) {
        return new MaintenanceUpload(id, tagSerialNumber, userId, createdAtMillis, signatureBytes, photoBytes);
    }

}
