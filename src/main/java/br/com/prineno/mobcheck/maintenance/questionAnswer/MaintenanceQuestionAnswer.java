/*
 * Mutable row model pairing a fixed question with the answer the user is typing or choosing. The
 * adapter mutates answer through setAnswer or the watcher built here. toAnswer snapshots the
 * current state into an immutable MaintenanceAnswer without a maintenance id.
 */
package br.com.prineno.mobcheck.maintenance.questionAnswer;

import android.text.Editable;
import android.text.TextWatcher;

import br.com.prineno.mobcheck.Executable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MaintenanceQuestionAnswer {

    private final Long maintenanceQuestionId;
    private final MaintenanceQuestionType type;
    private final String question;
    private String answer;

    private MaintenanceQuestionAnswer(Long maintenanceQuestionId,
                                      MaintenanceQuestionType type,
                                      String question,
                                      String answer) {
        this.maintenanceQuestionId = maintenanceQuestionId;
        this.type = type;
        this.question = question;
        this.answer = answer;
    }

    public static MaintenanceQuestionAnswer of(Long maintenanceQuestionId,
                                               MaintenanceQuestionType type,
                                               String question,
                                               String answer) {
        return new MaintenanceQuestionAnswer(maintenanceQuestionId, type, question, answer);
    }

    public MaintenanceAnswer toAnswer() {
        return MaintenanceAnswer.of(null, maintenanceQuestionId, answer);
    }

    /**
     * The returned watcher ties one EditText to this object; afterTextChanged fires after every
     * edit, including each keystroke.
     */
    public TextWatcher buildTextWatcher(final Executable executable) {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed before storing, so "  ok " becomes "ok" and whitespace-only input
                // becomes an empty string rather than null; the answer is set before the callback
                // runs so the callback sees the new value.
                setAnswer(s.toString().trim());
                executable.execute();
            }
        };
    }
}
