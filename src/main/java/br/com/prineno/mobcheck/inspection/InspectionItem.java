package br.com.prineno.mobcheck.inspection;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * For the user is the inspection questions but also is the answers as you can
 * see there is only a boolean for answer so this need to have a way to get a
 * undefined state.
 */
public class InspectionItem implements Serializable {

    private static final long serialVersionUID = 8814237908327601845L;

    @Getter
    private final String question;

    /**
     * Null marks a question still unanswered, so only true and false count as answers.
     */
    @Getter
    @Setter
    private Boolean answer;

    private InspectionItem(String question, Boolean answer) {
        this.question = question;
        this.answer = answer;
    }

    public static InspectionItem of(String question, Boolean answer) {
        return new InspectionItem(question, answer);
    }

    /**
     * Short codes for the three answer states: unanswered, yes and no.
     */
    public static final short ANSWER_NULL = 0;
    public static final short ANSWER_YES = 1;
    public static final short ANSWER_NO = 2;

}
