/*
 * Owns the checkepi.default.db file, whose single table tb_nfc_transaction has the same columns as
 * the transactions table in TransactionsDBHelper. onCreate runs each CREATE TABLE IF NOT EXISTS
 * statement, and onUpgrade reruns onCreate.
 */
package br.com.prineno.mobcheck.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

public class DefaultDBHelper extends MultiThreadSQLiteOpenHelper {
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "checkepi.default.db";

    /**
     * Each call builds a new helper, unlike MainDBHelper.singleton.
     */
    public static DefaultDBHelper of(final Context context) {
        return new DefaultDBHelper(context);
    }

    private DefaultDBHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * _id uses AUTOINCREMENT, so SQLite never reuses an id even after rows are deleted. Dates,
     * flags and ids are INTEGER columns.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS tb_nfc_transaction (_id INTEGER PRIMARY KEY AUTOINCREMENT, tag_serial_number INTEGER, "
                    + "transaction_type TEXT, transaction_date INTEGER, "
                    + "transaction_timezone_offset TEXT, product_id INTEGER, user_id INTEGER, "
                    + "extra_label TEXT, extra_code INTEGER, inspection_result TEXT, "
                    + "inspection_status INTEGER, sync_date INTEGER, sync_server_id INTEGER, "
                    + "equipment_due_date INTEGER, company_id INTEGER, expired INTEGER, "
                    + "inspection_observation TEXT, inspection_observation_after_invalid TEXT)"
    };

    @Override
    public void onCreate(final SQLiteDatabase db) {
        for (final String createTable : CREATE_TABLES) {
            db.execSQL(createTable);
        }
    }

    /**
     * Adds the tables an older file lacks and keeps every row it has.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Every upgrade, from any oldVersion, runs the same statements. Because IF NOT EXISTS
        // skips existing tables, a column added to this statement reaches only files created
        // fresh.
        onCreate(db);
    }
}
