/*
 * Carries one pending inspection in the shape that InspectionUploadService turns into JSON and
 * posts: the upload row's fields plus the attribute values and question answers stored under its
 * id. InspectionUploadDAO.listUploadBundles builds each one, and clearDisableTags may remove it
 * from the list before the post. All fields are final, and Lombok supplies the getters, toString,
 * equals and hashCode.
 */
package br.com.prineno.mobcheck.inspection.upload;

import br.com.prineno.mobcheck.inspection.attributeValue.InspectionValue;
import br.com.prineno.mobcheck.inspection.questionAnswer.InspectionAnswer;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
public final class InspectionUploadBundle {
    /**
     * This is the inspection_uploads row id, and updateWithResults matches each
     * InspectionUploadResult id against it.
     */
    private final Long id;
    private final Long tagSerialNumber;
    private final Long userId;
    private final String observation;
    private final String justification;
    private final Long createdAtMillis;
    /**
     * The DAO builds these with a null first argument to InspectionValue.of, so only the attribute
     * id and value come from storage. Answers are built the same way, with only the question id
     * and answer filled in.
     */
    private final List<InspectionValue> values;
    private final List<InspectionAnswer> answers;
    private final byte[] signatureBytes;
    private final byte[] photoBytes;
    private final Double latitude;
    private final Double longitude;

    private InspectionUploadBundle(Long id, Long tagSerialNumber, Long userId, String observation, String justification, Long createdAtMillis, List<InspectionValue> values, List<InspectionAnswer> answers, byte[] signatureBytes, byte[] photoBytes, Double latitude, Double longitude) {
        this.id = id;
        this.tagSerialNumber = tagSerialNumber;
        this.userId = userId;
        this.observation = observation;
        this.justification = justification;
        this.createdAtMillis = createdAtMillis;
        this.values = values;
        this.answers = answers;
        this.signatureBytes = signatureBytes;
        this.photoBytes = photoBytes;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Fields are stored exactly as passed. The lists and arrays are the caller's own objects, and
     * null is accepted for any of them.
     */
    public static InspectionUploadBundle of(Long id, Long tagSerialNumber, Long userId, String observation, String justification, Long createdAtMillis, List<InspectionValue> values, List<InspectionAnswer> answers, byte[] signatureBytes, byte[] photoBytes, Double latitude, Double longitude) {
        return new InspectionUploadBundle(
                id,
                tagSerialNumber,
                userId,
                observation,
                justification,
                createdAtMillis,
                values,
                answers,
                signatureBytes,
                photoBytes,
                latitude,
                longitude);
    }
}
