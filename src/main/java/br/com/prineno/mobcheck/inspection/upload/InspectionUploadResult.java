/*
 * Holds the server's reply for one sent inspection, parsed from the upload response by
 * uploadInspections. updateWithResults uses id to find the local row, then writes inspectionId and
 * uploadedAtMillis into it.
 */
package br.com.prineno.mobcheck.inspection.upload;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
public final class InspectionUploadResult {
    private final Long id;
    private final Long inspectionId;
    private final Long uploadedAtMillis;

    private InspectionUploadResult(Long id, Long inspectionId, Long uploadedAtMillis) {
        this.id = id;
        this.inspectionId = inspectionId;
        this.uploadedAtMillis = uploadedAtMillis;
    }

    public static InspectionUploadResult of(Long id, Long inspectionId, Long uploadedAtMillis) {
        return new InspectionUploadResult(id, inspectionId, uploadedAtMillis);
    }
}
