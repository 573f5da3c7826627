/*
 * Mutable form state for one question: its id, type and text are fixed, while the answer and
 * custom answer type change as the user edits. toAnswer snapshots that state, and the text watcher
 * it builds writes typed text back and then runs a callback.
 */
package br.com.prineno.mobcheck.inspection.questionAnswer;

import android.text.Editable;
import android.text.TextWatcher;

import br.com.prineno.mobcheck.Executable;
import br.com.prineno.mobcheck.inspection.customAnswer.CustomAnswerType;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(staticName = "of")
public class InspectionQuestionAnswer {

    @Getter private final Long inspectionQuestionId;

    @Getter private final InspectionQuestionType type;

    @Getter private final String question;

    @Getter private String answer;

    @Getter
    private CustomAnswerType customAnswerType;

    /**
     * Answer and type are always set together, so a row never keeps the type of an earlier choice.
     */
    public void setAnswer(String answer, CustomAnswerType customAnswerType) {
        this.answer = answer;
        this.customAnswerType = customAnswerType;
    }

    public InspectionAnswer toAnswer() {
        // No inspection id is known here, so it is passed as null.
        return InspectionAnswer.of(null, this.inspectionQuestionId, this.answer, this.customAnswerType);
    }

    public TextWatcher buildTextWatcher(Executable executable) {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Free text is trimmed and tagged NA, so "  ok " is stored as "ok".
                InspectionQuestionAnswer.this.setAnswer(editable.toString().trim(), CustomAnswerType.NA);
                executable.execute();
            }

        };
    }

}
