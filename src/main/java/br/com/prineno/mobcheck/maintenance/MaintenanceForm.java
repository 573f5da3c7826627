/*
 * Templates for one product's maintenance: attributes, questions and parts read from the database.
 * Each build method turns every template into a fresh editable item, in the same order, which the
 * fragment then adds to its list adapters.
 */
package br.com.prineno.mobcheck.maintenance;

import br.com.prineno.mobcheck.maintenance.attributeValue.MaintenanceAttribute;
import br.com.prineno.mobcheck.maintenance.attributeValue.MaintenanceAttributeValue;
import br.com.prineno.mobcheck.maintenance.partReplacement.MaintenancePart;
import br.com.prineno.mobcheck.maintenance.partReplacement.MaintenancePartReplacement;
import br.com.prineno.mobcheck.maintenance.questionAnswer.MaintenanceQuestion;
import br.com.prineno.mobcheck.maintenance.questionAnswer.MaintenanceQuestionAnswer;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data(staticConstructor = "of")
public final class MaintenanceForm {

    private final List<MaintenanceAttribute> attributes;
    private final List<MaintenanceQuestion> questions;
    private final List<MaintenancePart> parts;

    /**
     * True only when all three lists are empty; each list must be non-null, since none is checked.
     */
    public boolean isEmpty() {
        return attributes.isEmpty() && questions.isEmpty() && parts.isEmpty();
    }

    /**
     * A new list is built on every call; no attributes gives an empty list, not null.
     */
    public List<MaintenanceAttributeValue> buildAttributeValues() {
        List<MaintenanceAttributeValue> attributeValues = new ArrayList<>();
        for (MaintenanceAttribute attribute : attributes) attributeValues.add(attribute.toAttributeValue());
        return attributeValues;
    }

    /**
     * Same pattern as the attributes: one answer item per question, in question order.
     */
    public List<MaintenanceQuestionAnswer> buildQuestionAnswers() {
        List<MaintenanceQuestionAnswer> questionAnswers = new ArrayList<>();
        for (MaintenanceQuestion question : questions) questionAnswers.add(question.toQuestionAnswer());
        return questionAnswers;
    }

    /**
     * One replacement item per part; an empty part list gives an empty result.
     */
    public List<MaintenancePartReplacement> buildPartReplacements() {
        List<MaintenancePartReplacement> partReplacements = new ArrayList<>();
        for (MaintenancePart part : parts) partReplacements.add(part.toPartReplacement());
        return partReplacements;
    }

}
