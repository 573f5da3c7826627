/*
 * Immutable value linking a maintenance, a question and the answer text. Lombok-generated equals
 * compares all three fields. Instances built by MaintenanceQuestionAnswer.toAnswer carry a null
 * maintenanceId.
 */
package br.com.prineno.mobcheck.maintenance.questionAnswer;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
public final class MaintenanceAnswer {

    private final Long maintenanceId;
    private final Long maintenanceQuestionId;
    private final String answer;

    private MaintenanceAnswer(Long maintenanceId,
                              Long maintenanceQuestionId,
                              String answer) {
        this.maintenanceId = maintenanceId;
        this.maintenanceQuestionId = maintenanceQuestionId;
        this.answer = answer;
    }

    /**
     * Nothing is validated here, so a null answer is accepted; toAnswer produces exactly that for
     * a question the user has not answered yet.
     */
    public static MaintenanceAnswer of(Long maintenanceId,
                                       Long maintenanceQuestionId,
                                       String answer) {
        return new MaintenanceAnswer(maintenanceId, maintenanceQuestionId, answer);
    }
}
