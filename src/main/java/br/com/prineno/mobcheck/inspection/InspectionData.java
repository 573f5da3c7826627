/*
 * Immutable inspection payload of values, answers, observation and justification, with a check of
 * whether every answer is positive.
 */
package br.com.prineno.mobcheck.inspection;

import br.com.prineno.mobcheck.inspection.attributeValue.InspectionValue;
import br.com.prineno.mobcheck.inspection.customAnswer.CustomAnswerType;
import br.com.prineno.mobcheck.inspection.questionAnswer.InspectionAnswer;

import java.util.List;

import lombok.Value;

@Value(staticConstructor = "of")
public class InspectionData {
    List<InspectionValue> values;
    List<InspectionAnswer> answers;
    String observation;
    String justification;

    // A "NO" answer or a negative custom answer makes the result false
    public boolean isAllAnswersYes(){
        // Returns false at the first answer whose text is "NO" or whose custom type is NEGATIVE,
        // and true for an empty list. The custom type is read only when the text is not "NO", and
        // each one read must be non-null.
        for (InspectionAnswer answer: answers){
            if (answer.getAnswer().equals("NO") || answer.getCustomAnswerType().equals(CustomAnswerType.NEGATIVE)){
                return false;
            }
        }
        return true;
    }

}
