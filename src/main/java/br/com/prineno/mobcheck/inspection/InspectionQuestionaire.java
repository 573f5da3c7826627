/*
 * Holds the inspection items with the observation and justification texts, and checks the items'
 * Boolean answers, where null means not yet answered. Both checks go through hasAnyAnswer, which
 * scans the items in order and stops at the first match. Lombok supplies `of`, getters, equality
 * and toString.
 */
package br.com.prineno.mobcheck.inspection;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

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
public final class InspectionQuestionaire {


    private final List<InspectionItem> inspectionItems;
    private final String observation;
    private final String justification;

    /**
     * Keeps item order and includes null answers, so the result is as long as inspectionItems.
     */
    public List<Boolean> listAnswers() {
        val answers = new ArrayList<Boolean>();
        for (val item : inspectionItems) {
            val answer = item.getAnswer();
            answers.add(answer);
        }
        return answers;
    }

    public boolean isAllAnswered() {
        val anyNotAnswered = hasAnyAnswer(null);
        return !anyNotAnswered;
    }

    public boolean isAllInspectionAnswersYes() {
        val anyNotAnswer = hasAnyAnswer(null);
        val anyAnswerNo = hasAnyAnswer(false);
        // For example, [true, null] gives false through anyNotAnswer and [true, false] gives false
        // through anyAnswerNo. [true, true] gives true, and an empty list also gives true here and
        // in isAllAnswered.
        return !(anyNotAnswer || anyAnswerNo);
    }

    /**
     * Compares by value: null finds unanswered items, and false finds every false answer, whichever
     * Boolean instance holds it.
     */
    private boolean hasAnyAnswer(Boolean answer) {
        for (val item : inspectionItems) {
            val itemAnswer = item.getAnswer();
            if (Objects.equals(itemAnswer, answer)) {
                return true;
            }
        }
        return false;
    }

}
