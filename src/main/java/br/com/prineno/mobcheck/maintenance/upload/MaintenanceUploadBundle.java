/*
 * Immutable payload for one pending upload: the parent row's fields plus its attribute values,
 * question answers and part replacements. These are grouped so the upload service can serialise
 * the whole list to JSON and post it in one request. Instances come only from the static factory,
 * and Lombok supplies getters, equality and toString.
 */
package br.com.prineno.mobcheck.maintenance.upload;

import br.com.prineno.mobcheck.maintenance.attributeValue.MaintenanceValue;
import br.com.prineno.mobcheck.maintenance.partReplacement.MaintenanceReplacement;
import br.com.prineno.mobcheck.maintenance.questionAnswer.MaintenanceAnswer;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
@Getter
@ToString
public final class MaintenanceUploadBundle {

    /**
     * Local maintenance_uploads row id; updateWithResults matches each returned result to its row
     * by this value.
     */
    private final Long id;
    private final Long tagSerialNumber;
    private final Long userId;
    private final Long createdAtMillis;
    /**
     * Built by the DAO with the first factory argument of each child left null, so each child
     * carries only its foreign id and content.
     */
    private final List<MaintenanceValue> values;
    private final List<MaintenanceAnswer> answers;
    private final List<MaintenanceReplacement> replacements;
    private final byte[] signatureBytes;
    private final byte[] photoBytes;

    public static MaintenanceUploadBundle of(Long id, Long tagSerialNumber, Long userId, Long createdAtMillis,
                                             List<MaintenanceValue> values, List<MaintenanceAnswer> answers,
                                             List<MaintenanceReplacement> replacements, byte[] signatureBytes,
                                             byte[] photoBytes) {
        return new MaintenanceUploadBundle(id, tagSerialNumber, userId, createdAtMillis, values, answers, replacements,
                signatureBytes, photoBytes);
    }

}
