/*
 * Immutable record of one answer to one inspection question, with its custom answer type.
 */
package br.com.prineno.mobcheck.inspection.questionAnswer;

import br.com.prineno.mobcheck.inspection.customAnswer.CustomAnswerType;

import lombok.Value;

@Value(staticConstructor = "of")
public class InspectionAnswer {

    Long inspectionId;

    Long inspectionQuestionId;

    String answer;

    CustomAnswerType customAnswerType;

}
