/*
 * Local form of an inspection answer, linking an attribute of an inspection type to an equipment
 * serial number with the answer text. listFrom builds the list from an endpoint response by way of
 * EndpointInspectionTypeAnswer. calculateContentValues yields the columns that
 * InspectionTypeAnswerDAO inserts into inspection_type_answer. The id holds that table's _id when
 * the DAO reads a row back, and it is the key the DAO's clear method deletes by.
 */
package br.com.prineno.mobcheck.inspectionType;

import android.content.ContentValues;

import br.com.prineno.mobcheck.database.EntityWithId;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;
import br.com.prineno.mobcheck.utils.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@Getter
public final class InspectionTypeAnswer implements Serializable, EntityWithId {
    private static final long serialVersionUID = -8325204064839501292L;
    private final Long id;
    private final Long inspectionTypeAttributeId;
    private final Long equipmentsSerialNumber;
    private final String answer;

    private InspectionTypeAnswer(final Long id,
                           final Long inspectionTypeAttributeId,
                           final Long equipmentsSerialNumber,
                           final String answer) {
        this.id = id;
        this.inspectionTypeAttributeId = inspectionTypeAttributeId;
        this.equipmentsSerialNumber = equipmentsSerialNumber;
        this.answer = answer;
    }

    public static InspectionTypeAnswer of(final Long id,
                                           final Long inspectionTypeAttributeId,
                                           final Long equipmentsSerialNumber,
                                           final String answer) {
        return new InspectionTypeAnswer(id, inspectionTypeAttributeId, equipmentsSerialNumber, answer);
    }

    /**
     * Maps each parsed record in order, reading the plural getInspectionTypeAttributesId into the
     * singular inspectionTypeAttributeId field; the response content is parsed once and the result
     * is a new ArrayList.
     */
    public static List<InspectionTypeAnswer> listFrom(final EndpointResponse response) {
        final List<InspectionTypeAnswer> inspectionTypeAnswerList = new ArrayList<>();
        final List<EndpointInspectionTypeAnswer> endpointInspectionTypeAnswerList = JsonUtil.listFromJson(response.getContent(), EndpointInspectionTypeAnswer.class);
        for (final EndpointInspectionTypeAnswer endpointInspectionTypeAnswer : endpointInspectionTypeAnswerList) {
            inspectionTypeAnswerList.add(InspectionTypeAnswer.of(
                    endpointInspectionTypeAnswer.getId(),
                    endpointInspectionTypeAnswer.getInspectionTypeAttributesId(),
                    endpointInspectionTypeAnswer.getEquipmentsSerialNumber(),
                    endpointInspectionTypeAnswer.getAnswer()
            ));
        }
        return inspectionTypeAnswerList;
    }

    @Override
    public final ContentValues calculateContentValues() {
        // id is left out, so inserting these values does not set _id; the id only comes back when
        // the DAO reads the row. Null fields are put as nulls.
        final ContentValues values = new ContentValues();
        values.put("inspection_type_attributes_id", inspectionTypeAttributeId);
        values.put("equipments_serial_number", equipmentsSerialNumber);
        values.put("answer", answer);
        return values;
    }
}
