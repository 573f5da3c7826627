/*
 * Checks that an InspectionItem answered "no" still makes the questionnaire report that not every
 * answer is yes, after a round trip through Java serialization.
 */
package br.com.prineno.mobcheck.inspection;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;

public class InspectionQuestionaireTest {

    @Test
    public void aNoAnswerThatCameThroughSerializationIsNotAllYes() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writing to and reading back from object streams gives a new instance built only from the
        // serialized state.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(InspectionItem.of("O lacre está intacto?", false));
        }
        InspectionItem item = (InspectionItem) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertFalse(InspectionQuestionaire.of(Collections.singletonList(item), "", "").isAllInspectionAnswersYes());
    }
}
