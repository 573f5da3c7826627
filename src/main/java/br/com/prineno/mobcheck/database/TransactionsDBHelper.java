/*
 * Owns mobcheck-transactions.sqlite3, with tables for NFC transactions, equipment uploads and
 * replacements, inspection and maintenance uploads with their values, answers and parts, and
 * service order uploads. onCreate runs each CREATE TABLE IF NOT EXISTS statement in order.
 * onUpgrade reruns onCreate, so only missing tables are added.
 */
package br.com.prineno.mobcheck.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

public class TransactionsDBHelper extends MultiThreadSQLiteOpenHelper {
    private static final int DATABASE_VERSION = 9;
    private static final String DATABASE_NAME = "mobcheck-transactions.sqlite3";

    /**
     * Each call builds a separate helper over the same file name, unlike MainDBHelper.singleton,
     * which hands out one shared instance.
     */
    public static TransactionsDBHelper of(final Context context) {
        return new TransactionsDBHelper(context);
    }

    private TransactionsDBHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The transactions table repeats the columns of tb_nfc_transaction in DefaultDBHelper, and
     * equipment_uploads and equipment_replace share one column list. Upload tables carry
     * uploaded_at_millis beside created_at_millis. signature and photo are BLOB columns, and
     * latitude and longitude are REAL. inspection_values, inspection_answers, maintenance_values,
     * maintenance_answers and maintenance_replacements have no primary key, so SQLite accepts
     * duplicate rows there. They link to a parent through inspection_upload_id or
     * maintenance_upload_id. service_order_uploads keeps its own AUTOINCREMENT _id apart from its
     * id column.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS transactions (_id INTEGER PRIMARY KEY AUTOINCREMENT, tag_serial_number INTEGER, "
                    + "transaction_type TEXT, transaction_date INTEGER, "
                    + "transaction_timezone_offset TEXT, product_id INTEGER, user_id INTEGER, "
                    + "extra_label TEXT, extra_code INTEGER, inspection_result TEXT, "
                    + "inspection_status INTEGER, sync_date INTEGER, sync_server_id INTEGER, "
                    + "equipment_due_date INTEGER, company_id INTEGER, expired INTEGER, "
                    + "inspection_observation TEXT, inspection_observation_after_invalid TEXT)",
            "CREATE TABLE IF NOT EXISTS equipment_uploads (id INTEGER PRIMARY KEY AUTOINCREMENT, tag_serial_number INTEGER, "
                    + "product_id INTEGER, user_id INTEGER, extra_label TEXT, extra_code INTEGER, "
                    + "due_date_millis INTEGER, created_at_millis INTEGER, uploaded_at_millis INTEGER)",
            "CREATE TABLE IF NOT EXISTS equipment_replace (id INTEGER PRIMARY KEY AUTOINCREMENT, tag_serial_number INTEGER, "
                    + "product_id INTEGER, user_id INTEGER, extra_label TEXT, extra_code INTEGER, "
                    + "due_date_millis INTEGER, created_at_millis INTEGER, uploaded_at_millis INTEGER)",
            "CREATE TABLE IF NOT EXISTS inspection_type_answer (_id INTEGER PRIMARY KEY AUTOINCREMENT, inspection_type_attributes_id INTEGER, "
                    + "equipments_serial_number INTEGER, answer TEXT)",
            "CREATE TABLE IF NOT EXISTS inspection_uploads (id INTEGER PRIMARY KEY AUTOINCREMENT, tag_serial_number INTEGER, user_id INTEGER, "
                    + "observation TEXT, justification TEXT, created_at_millis INTEGER, signature BLOB, "
                    + "photo BLOB, latitude REAL, longitude REAL, inspection_id INTEGER, "
                    + "uploaded_at_millis INTEGER)",
            "CREATE TABLE IF NOT EXISTS inspection_values (inspection_upload_id INTEGER, inspection_attribute_id INTEGER, value TEXT)",
            "CREATE TABLE IF NOT EXISTS inspection_answers (inspection_upload_id INTEGER, inspection_question_id INTEGER, answer TEXT)",
            "CREATE TABLE IF NOT EXISTS maintenance_uploads (id INTEGER PRIMARY KEY AUTOINCREMENT, tag_serial_number INTEGER, user_id INTEGER, "
                    + "created_at_millis INTEGER, signature BLOB, photo BLOB, maintenance_id INTEGER, "
                    + "uploaded_at_millis INTEGER)",
            "CREATE TABLE IF NOT EXISTS maintenance_values (maintenance_upload_id INTEGER, maintenance_attribute_id INTEGER, value TEXT)",
            "CREATE TABLE IF NOT EXISTS maintenance_answers (maintenance_upload_id INTEGER, maintenance_question_id INTEGER, answer TEXT)",
            "CREATE TABLE IF NOT EXISTS maintenance_replacements (maintenance_upload_id INTEGER, maintenance_part_id INTEGER, quantity INTEGER)",
            "CREATE TABLE IF NOT EXISTS service_order_uploads (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, start_date INTEGER, "
                    + "end_date INTEGER, resp_user_id INTEGER, status TEXT, observation TEXT, "
                    + "uploaded_at_millis INTEGER)",
            "CREATE TABLE IF NOT EXISTS service_order_equipment_uploads (service_order_id INTEGER, equipment_serial_number INTEGER, name TEXT, "
                    + "priority TEXT, service_order_type TEXT, completion_date INTEGER)"
    };

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Statements run in array order. On a file that already has every table, a second run
        // changes nothing, because IF NOT EXISTS skips each one.
        for (final String createTable : CREATE_TABLES) {
            db.execSQL(createTable);
        }
    }

    /**
     * Adds the tables an older file lacks and keeps every row it has.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Every upgrade to version 9, from any oldVersion, takes this same path. A column added to
        // the statement of an existing table reaches only files created fresh.
        onCreate(db);
    }
}
