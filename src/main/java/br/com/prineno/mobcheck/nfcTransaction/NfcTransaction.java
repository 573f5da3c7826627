/*
 * Holds one tag transaction as an immutable, serializable Lombok value that mirrors a row of
 * tb_nfc_transaction. Its generated "of" takes its arguments in field declaration order, and
 * DeprecatedTransactionDAO.list passes them in that order. calculateContentValues maps every field
 * except id to its column and encodes inspectionResult as a delimited string with getString.
 */
package br.com.prineno.mobcheck.nfcTransaction;

import android.content.ContentValues;

import br.com.prineno.mobcheck.database.EntityWithId;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Value;

@Value(staticConstructor = "of") @Deprecated public class NfcTransaction
    implements Serializable, EntityWithId {

  public static final String INSPECTION = "I";
  public static final String CREATE_TAG = "C";
  public static final String UPDATE_TAG = "U";
  private static final String TIMEZONE_GMT = "GMT";
  private static final String LIST_SEPARATOR = "|";
  /**
   * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
   * fields stay compatible.
   */
  private static final long serialVersionUID = -7997989191417708976L;
  /**
   * The Override annotation goes onto the generated getId so that it implements EntityWithId's
   * accessor.
   */
  @Getter(onMethod = @__(@Override)) private final Long id;
  @Getter private final Long tagSerialNumber;
  @Getter private final String transactionType;
  @Getter private final Long transactionDateInMillis;
  @Getter private final String transactionTimezoneOffset;
  @Getter private final Long productId;
  @Getter private final Long userId;
  @Getter private final String extraLabel;
  @Getter private final Integer extraCode;
  @Getter private final String inspectionObservation;
  @Getter private final String inspectionObservationAfterInvalid;
  @Getter private final List<Boolean> inspectionResult;
  @Getter private final Boolean inspectionStatus;
  @Getter private final Long syncDateInMillis;
  @Getter private final Long syncServerId;
  @Getter private final Long equipmentDueDateInMillis;
  @Getter private final Boolean expired;
  @Getter private final Long companyId;

  // Encodes the list as "|a|b|...|", or null when empty
  private static String getString(List<Boolean> inspectionResult) {

    if (inspectionResult == null || inspectionResult.size() == 0) {
      return null;
    }

    // For [true, false], the loop builds "true|false|" and the leading separator gives
    // "|true|false|". A null element is appended as "null".
    StringBuilder sb = new StringBuilder();
    for (Boolean item : inspectionResult) {
      sb.append(item).append(LIST_SEPARATOR);
    }

    return LIST_SEPARATOR + sb.toString();
  }

  @Override
  public ContentValues calculateContentValues() {

    // The id is left out, so these values never set _id.
    ContentValues values = new ContentValues();
    values.put("tag_serial_number", tagSerialNumber);
    values.put("transaction_type", transactionType);
    values.put("transaction_date", transactionDateInMillis);
    values.put("transaction_timezone_offset", transactionTimezoneOffset);
    values.put("product_id", productId);
    values.put("user_id", userId);
    values.put("extra_label", extraLabel);
    values.put("extra_code", extraCode);
    // A null list and an empty list both store a null column.
    values.put("inspection_result", getString(inspectionResult));
    values.put("inspection_observation", inspectionObservation);
    values.put(
        "inspection_observation_after_invalid",
        inspectionObservationAfterInvalid
    );
    // Boolean and Long fields use the matching ContentValues.put overloads, and a null field
    // stores a null column.
    values.put("inspection_status", inspectionStatus);
    values.put("sync_date", getSyncDateInMillis());
    values.put("sync_server_id", syncServerId);
    values.put("equipment_due_date", equipmentDueDateInMillis);
    values.put("company_id", companyId);
    values.put("expired", expired);
    return values;
  }
}
