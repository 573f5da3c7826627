/*
 * Immutable equipment entity whose fields map to SQLite columns through calculateContentValues.
 * Instances come only from the static of factory, and any field may be null because all fields are
 * boxed types.
 */
package br.com.prineno.mobcheck.equipment;

import android.content.ContentValues;

import br.com.prineno.mobcheck.database.EntityWithId;
import br.com.prineno.mobcheck.database.SqliteUtil;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;
import lombok.val;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class Equipment implements EntityWithId {

    private final Long id;
    private final Long tagSerialNumber;
    private final Boolean enabledTag;
    private final String extraLabel;
    private final Integer extraCode;
    private final Long dueDate;
    private final Long productId;
    private final String productName;

    public static Equipment of(Long id, Long tagSerialNumber, Boolean enabledTag, String extraLabel,
                               Integer extraCode, Long dueDate, Long productId, String productName) {
        return new Equipment(id, tagSerialNumber, enabledTag, extraLabel, extraCode, dueDate, productId, productName);
    }

    @Override
    public ContentValues calculateContentValues() {
        val contentValues = new ContentValues();
        contentValues.put("tagSerialNumber", tagSerialNumber);
        contentValues.put("enabledTag", SqliteUtil.toSqliteBoolean(enabledTag));
        contentValues.put("extraLabel", extraLabel);
        contentValues.put("extraCode", extraCode);
        contentValues.put("dueDate", dueDate);
        contentValues.put("productId", productId);
        return contentValues;
    }
}
