package br.com.prineno.mobcheck.database;

import android.content.Context;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

public class TransactionsDBHelper extends MultiThreadSQLiteOpenHelper {
    private static final int DATABASE_VERSION = 9;
    private static final String DATABASE_NAME = "mobcheck-transactions.sqlite3";

    /**
     * Returns a new helper on every call, opening a database file separate from the main one.
     */
    public static TransactionsDBHelper of(final Context context) {
        return new TransactionsDBHelper(context);
    }

    private TransactionsDBHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
