/*
 * Immutable answer: the text given for one attribute of one inspection.
 */
package br.com.prineno.mobcheck.inspection.attributeValue;

import lombok.Value;

@Value(staticConstructor = "of")
public class InspectionValue {
    Long inspectionId, inspectionAttributeId;
    String value;
}
