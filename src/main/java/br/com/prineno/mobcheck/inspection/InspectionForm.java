/*
 * Holds the attribute and question lists for one inspection and turns them into display rows. Each
 * build method walks its list in order and converts every element. It returns a new ArrayList on
 * each call, so changing a result leaves the form as it was. Lombok supplies the static factory
 * `of`, getters, equals/hashCode and toString.
 */
package br.com.prineno.mobcheck.inspection;

import br.com.prineno.mobcheck.inspection.attributeValue.InspectionAttribute;
import br.com.prineno.mobcheck.inspection.attributeValue.InspectionAttributeValue;
import br.com.prineno.mobcheck.inspection.questionAnswer.InspectionQuestion;
import br.com.prineno.mobcheck.inspection.questionAnswer.InspectionQuestionAnswer;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.val;

@EqualsAndHashCode
@ToString
@Getter(AccessLevel.PUBLIC)
@AllArgsConstructor(staticName = "of")
public final class InspectionForm {

    private final List<InspectionAttribute> attributes;
    private final List<InspectionQuestion> questions;

    public List<InspectionAttributeValue> buildAttributeValues() {
        val values = new ArrayList<InspectionAttributeValue>();
        // An empty attributes list gives an empty result, and a null one throws
        // NullPointerException when the loop starts.
        for (val attribute : attributes) {
            val value = attribute.toAttributeValue();
            values.add(value);
        }
        return values;
    }

    public List<InspectionQuestionAnswer> buildQuestionAnswers() {
        val answers = new ArrayList<InspectionQuestionAnswer>();
        // Output order matches question order, one answer per question.
        for (val question : questions) {
            val answer = question.toQuestionAnswer();
            answers.add(answer);
        }
        return answers;
    }

}
