/*
 * Immutable value for one inspection answer as the endpoint delivers it;
 * InspectionTypeAnswer.listFrom copies each one, field by field, into an InspectionTypeAnswer.
 */
package br.com.prineno.mobcheck.inspectionType;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@Getter
public final class EndpointInspectionTypeAnswer implements Serializable{
    private static final long serialVersionUID = 7301380005066720163L;
    private final Long id;
    /**
     * The name is plural here and singular in InspectionTypeAnswer; listFrom maps this getter onto
     * inspectionTypeAttributeId there, so renaming either side means updating that mapping.
     */
    private final Long inspectionTypeAttributesId;
    private final Long equipmentsSerialNumber;
    private final String answer;

    private EndpointInspectionTypeAnswer(final Long id,
                        final Long inspectionTypeAttributesId,
                        final Long equipmentsSerialNumber,
                        final String answer) {
        this.id = id;
        this.inspectionTypeAttributesId = inspectionTypeAttributesId;
        this.equipmentsSerialNumber = equipmentsSerialNumber;
        this.answer = answer;
    }

    public static EndpointInspectionTypeAnswer of(final Long id,
                                 final Long inspectionTypeAttributesId,
                                 final Long equipmentsSerialNumber,
                                 final String answer) {
        // Arguments are passed in declaration order; all are boxed types and may be null.
        return new EndpointInspectionTypeAnswer(id, inspectionTypeAttributesId, equipmentsSerialNumber ,answer);
    }
}
