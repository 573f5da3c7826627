/*
 * Immutable, Serializable inspection record with a static of factory, holding transaction,
 * product, user and answer data plus validity flags. The primitive fields can never be null, while
 * the boxed fields and lists can.
 */
package br.com.prineno.mobcheck.inspection;

import java.io.Serializable;
import java.util.List;

import lombok.Value;

@Value(staticConstructor = "of")
public class EndpointInspection implements Serializable {

    private static final long serialVersionUID = 1399310028375958701L;

    long transactionId;

    long serialNumber;

    long transactionDateInMillis;

    String transactionTimezoneOffset;

    Long productId;

    Long userId;

    String extraLabel;

    Integer extraCode;

    List<Boolean> answers;

    boolean validStatus;

    boolean expired;

    String observation;

    String observationAfterInvalid;
}
