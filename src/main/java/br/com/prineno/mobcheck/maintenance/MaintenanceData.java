/*
 * Immutable bundle of what a completed maintenance produced: attribute values, question answers
 * and part replacements, gathered from the three form adapters when done is pressed.
 */
package br.com.prineno.mobcheck.maintenance;

import br.com.prineno.mobcheck.maintenance.attributeValue.MaintenanceValue;
import br.com.prineno.mobcheck.maintenance.partReplacement.MaintenanceReplacement;
import br.com.prineno.mobcheck.maintenance.questionAnswer.MaintenanceAnswer;
import lombok.Data;

import java.util.List;

@Data(staticConstructor = "of")
public final class MaintenanceData {

    private final List<MaintenanceValue> values;
    private final List<MaintenanceAnswer> answers;
    private final List<MaintenanceReplacement> replacements;

}
