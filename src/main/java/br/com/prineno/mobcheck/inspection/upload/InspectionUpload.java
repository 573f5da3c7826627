/*
 * Holds one row of inspection_uploads that has not yet been sent, as read by
 * InspectionUploadDAO.listUploads. The DAO then copies each field into an InspectionUploadBundle
 * along with that row's values and answers. Lombok supplies the getters, toString, equals and
 * hashCode, and there are no setters. The private constructor leaves of as the only way to build
 * one.
 */
package br.com.prineno.mobcheck.inspection.upload;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
public final class InspectionUpload {
    private final Long id;
    private final Long tagSerialNumber;
    private final Long userId;
    private final String observation;
    private final String justification;
    private final Long createdAtMillis;
    /**
     * Both arrays are kept as the same objects the caller passed in, so a later change to a passed
     * array shows up here too.
     */
    private final byte[] signatureBytes;
    private final byte[] photoBytes;
    /**
     * Latitude and longitude are null when the stored coordinate is null, because listUploads
     * checks isNull instead of reading the column as a number.
     */
    private final Double latitude;
    private final Double longitude;

    private InspectionUpload(Long id, Long tagSerialNumber, Long userId, String observation, String justification, Long createdAtMillis, byte[] signatureBytes, byte[] photoBytes, Double latitude, Double longitude) {
        this.id = id;
        this.tagSerialNumber = tagSerialNumber;
        this.userId = userId;
        this.observation = observation;
        this.justification = justification;
        this.createdAtMillis = createdAtMillis;
        this.signatureBytes = signatureBytes;
        this.photoBytes = photoBytes;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static InspectionUpload of(Long id, Long tagSerialNumber, Long userId, String observation, String justification, Long createdAtMillis, byte[] signatureBytes, byte[] photoBytes, Double latitude, Double longitude) {
        return new InspectionUpload(id,
                tagSerialNumber,
                userId,
                observation,
                justification,
                createdAtMillis,
                signatureBytes,
                photoBytes,
                latitude,
                longitude);
    }
}
