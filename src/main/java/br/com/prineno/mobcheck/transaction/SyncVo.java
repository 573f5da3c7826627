/*
 * Immutable, serializable record of one synced transaction: its ids, sync time in milliseconds,
 * status and product name.
 */
package br.com.prineno.mobcheck.transaction;

import android.content.ContentValues;

import br.com.prineno.mobcheck.utils.DateFormatter;

import java.io.Serializable;

import lombok.Value;

@Value(staticConstructor = "of")
public class SyncVo implements Serializable {
    private static final long serialVersionUID = -3473940149020746597L;
    private final Long transactionId;
    private final Long syncDateInMillis;
    private final Long serialNumber;
    private final SyncStatus syncStatus;
    private final String productName;

    public String getFormattedSyncDate() {
        // Null and zero both mean no sync time and give an empty string instead of a formatted
        // date.
        if (syncDateInMillis == null || syncDateInMillis == 0) {
            return "";
        }

        return DateFormatter.of(this.syncDateInMillis).formatDateTime();
    }

    public ContentValues calculateContentValues() {
        // Only the sync date and the server transaction id go into the values, under the columns
        // sync_date and sync_server_id; a null Long is stored as null.
        final ContentValues values = new ContentValues();
        values.put("sync_date", syncDateInMillis);
        values.put("sync_server_id", this.transactionId);
        return values;
    }
}
