/*
 * Reads and writes transaction rows in a SQLite table through a multi-thread open helper. list
 * maps every row of the transactions table to an NfcTransaction. updateWithSyncSummary writes each
 * sync entry's values onto the row with the matching _id. importDeprecatedTransactions inserts
 * given transactions whose transaction date is not already stored. Both writers call closeIfNeeded
 * on the helper once their loop finishes.
 */
package br.com.prineno.mobcheck.nfcTransaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.prineno.mobcheck.database.DbLister;
import br.com.prineno.mobcheck.database.TransactionsDBHelper;
import br.com.prineno.mobcheck.transaction.SyncSummaryVo;
import br.com.prineno.mobcheck.transaction.SyncVo;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Deprecated
public class TransactionDAO {

    protected final MultiThreadSQLiteOpenHelper dbHelper;

    protected final String tableName;

    private TransactionDAO(MultiThreadSQLiteOpenHelper dbHelper, String tableName) {
        this.dbHelper = dbHelper;
        this.tableName = tableName;
    }

    /**
     * of accepts any helper and table name, while with fixes the helper from the context and uses
     * the table name "transactions".
     */
    public static TransactionDAO of(MultiThreadSQLiteOpenHelper dbHelper, String tableName) {
        return new TransactionDAO(dbHelper, tableName);
    }

    public static TransactionDAO with(Context context) {
        return of(TransactionsDBHelper.of(context), "transactions");
    }

    public List<NfcTransaction> list() {

        String query = "SELECT _id, tag_serial_number, transaction_type, transaction_date, transaction_timezone_offset, product_id, "
                + "user_id, extra_label, extra_code, inspection_result, inspection_status, sync_date, sync_server_id, "
                + "equipment_due_date, company_id, expired, inspection_observation, inspection_observation_after_invalid FROM transactions";

        // The cursor indexes are positions in the SELECT list, not the argument order of
        // NfcTransaction.of. For example, 16 and 17 (the two observation columns) are passed 10th
        // and 11th, 15 (expired) comes after 13, and 14 (company_id) is passed last.
        return DbLister
                .of(dbHelper)
                .list(query, null, cursor -> NfcTransaction.of(cursor.getLongOrNull(0),
                        cursor.getLongOrNull(1),
                        cursor.getStringOrNull(2),
                        cursor.getLongOrNull(3),
                        cursor.getStringOrNull(4),
                        cursor.getLongOrNull(5),
                        cursor.getLongOrNull(6),
                        cursor.getStringOrNull(7),
                        cursor.getIntOrNull(8),
                        cursor.getStringOrNull(16),
                        cursor.getStringOrNull(17),
                        cursor.listBoolean(9),
                        cursor.getBoolean(10),
                        cursor.getLongOrNull(11),
                        cursor.getLongOrNull(12),
                        cursor.getLongOrNull(13),
                        cursor.getBoolean(15),
                        cursor.getLongOrNull(14)));
    }

    void updateWithSyncSummary(SyncSummaryVo syncSummaryVo) {

        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();

        // Each entry updates only the row whose _id equals its transaction id. An id with no
        // matching row changes nothing, and an empty list leaves the table untouched.
        for (SyncVo syncVo : syncSummaryVo.getSyncVoList()) {

            ContentValues syncvoCv = syncVo.calculateContentValues();
            Long transactionId = syncVo.getTransactionId();

            writableDatabase.update(tableName, syncvoCv, "_id = ?", new String[]{String.valueOf(transactionId)});
        }

        // The helper is released only after all updates. If an update throws, this line is not
        // reached.
        dbHelper.closeIfNeeded();
    }

    public void importDeprecatedTransactions(List<NfcTransaction> transactions) {

        Set<Long> currentTransactionDates = new HashSet<>();

        // Duplicates are detected by transaction date in milliseconds, not by id. A different
        // transaction stored at the same millisecond causes the imported one to be skipped. The
        // set is not updated during the insert loop, so two imported transactions sharing a date
        // are both inserted.
        for (NfcTransaction transaction : list()) {
            currentTransactionDates.add(transaction.getTransactionDateInMillis());
        }

        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();

        for (NfcTransaction transaction : transactions) {

            // Skip transactions already stored with the same date
            if (currentTransactionDates.contains(transaction.getTransactionDateInMillis())) {
                continue;
            }

            ContentValues contentValues = transaction.calculateContentValues();

            // Each transaction that passes the date check becomes one insert, with its columns
            // taken from calculateContentValues.
            writableDatabase.insert(tableName, null, contentValues);
        }

        dbHelper.closeIfNeeded();
    }
}
