/*
 * Immutable, serializable record of one equipment transaction as exchanged with the endpoint,
 * created only through the static of factory. It carries the transaction, tag serial, product and
 * user ids, along with optional extra data and a due date.
 */
package br.com.prineno.mobcheck.equipment;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class EndpointEquipment implements Serializable {

    /**
     * Keeping this constant fixed lets previously serialized instances still deserialize after
     * compatible changes to the class.
     */
    private static final long serialVersionUID = 1399310028375958701L;

    private final long transactionId;
    private final long serialNumber;
    private final long transactionDateInMillis;
    private final String transactionTimezoneOffset;
    private final long productId;
    private final long userId;
    private final String extraLabel;
    /**
     * extraCode and dueDateInMillis are boxed so they can be null when absent, unlike the
     * primitive long fields, which always hold a value.
     */
    private final Integer extraCode;
    private final Long dueDateInMillis;

    public static EndpointEquipment of(long transactionId, long serialNumber, long transactionDateInMillis,
                                       String transactionTimezoneOffset, long productId, long userId, String extraLabel,
                                       Integer extraCode, Long dueDateInMillis) {
        return new EndpointEquipment(transactionId, serialNumber, transactionDateInMillis, transactionTimezoneOffset,
                productId, userId, extraLabel, extraCode, dueDateInMillis);
    }

}
