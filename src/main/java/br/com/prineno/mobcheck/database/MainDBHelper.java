/*
 * Owns the mobcheck.sqlite3 file, with tables for categories, products, inspection and maintenance
 * definitions, pending inspections, users, system configuration and a sync log. One shared
 * instance comes from singleton, and DAOs such as ConfigSystemDAO hand it to DbLister and
 * DbReplacer. onCreate runs every CREATE TABLE IF NOT EXISTS statement, and onUpgrade reruns them.
 */
package br.com.prineno.mobcheck.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

public class MainDBHelper extends MultiThreadSQLiteOpenHelper {
    private static final int DATABASE_VERSION = 8;
    private static final String DATABASE_NAME = "mobcheck.sqlite3";

    /**
     * Shared by every caller of singleton, and null until the first call.
     */
    private static MainDBHelper singleton;

    /**
     * Creates the helper lazily on the first call. Later calls return that same instance whatever
     * context they pass, so only the first caller's context reaches the constructor.
     */
    public static MainDBHelper singleton(final Context context) {
        if (singleton == null) {
            singleton = new MainDBHelper(context);
        }
        return singleton;
    }

    private MainDBHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Table and column names must match the SQL and ContentValues keys used elsewhere. For
     * example, the six system_configuration columns are exactly those that
     * ConfigSystem.calculateContentValues writes and getByParam selects. Most names are
     * snake_case, but equipments uses camelCase such as tagSerialNumber. INTEGER PRIMARY KEY
     * tables keep the id value inserted, while equipments and sync_log use AUTOINCREMENT, so
     * SQLite assigns ids that are never reused. Flags such as enabled hold 0 or 1 from SqliteUtil.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS categories (category_id INTEGER PRIMARY KEY, update_date INTEGER, name TEXT, enabled INTEGER)",
            "CREATE TABLE IF NOT EXISTS system_configuration (id INTEGER PRIMARY KEY, title TEXT, config_type TEXT, config_value TEXT, "
                    + "enabled INTEGER, param TEXT)",
            "CREATE TABLE IF NOT EXISTS equipments (id INTEGER PRIMARY KEY AUTOINCREMENT, tagSerialNumber INTEGER, "
                    + "enabledTag INTEGER, extraLabel TEXT, extraCode INTEGER, dueDate INTEGER, "
                    + "productId INTEGER)",
            "CREATE TABLE IF NOT EXISTS products (product_id INTEGER PRIMARY KEY, sku TEXT, name TEXT, enabled INTEGER, "
                    + "inspection_type_id INTEGER, update_date INTEGER, product_image BLOB, "
                    + "is_due_date INTEGER, is_exclusive INTEGER, company_id INTEGER)",
            "CREATE TABLE IF NOT EXISTS inspection_types (inspection_type_id INTEGER PRIMARY KEY, category_id INTEGER, update_date INTEGER, "
                    + "name TEXT, enabled INTEGER)",
            "CREATE TABLE IF NOT EXISTS inspection_type_attributes (inspection_type_attribute_id INTEGER PRIMARY KEY, inspection_type_id INTEGER, "
                    + "attribute TEXT, enabled INTEGER)",
            "CREATE TABLE IF NOT EXISTS inspection_attributes (id INTEGER PRIMARY KEY, category_id INTEGER, enabled INTEGER, ordinal INTEGER, "
                    + "name TEXT)",
            "CREATE TABLE IF NOT EXISTS inspection_questions (id INTEGER PRIMARY KEY, inspection_type_id INTEGER, enabled INTEGER, "
                    + "ordinal INTEGER, type TEXT, question TEXT)",
            "CREATE TABLE IF NOT EXISTS inspection_custom_answer (id INTEGER PRIMARY KEY, inspection_questions_id INTEGER, answer TEXT, type TEXT, "
                    + "enabled INTEGER)",
            "CREATE TABLE IF NOT EXISTS maintenance_attributes (id INTEGER PRIMARY KEY, category_id INTEGER, enabled INTEGER, ordinal INTEGER, "
                    + "name TEXT)",
            "CREATE TABLE IF NOT EXISTS maintenance_questions (id INTEGER PRIMARY KEY, inspection_type_id INTEGER, enabled INTEGER, "
                    + "ordinal INTEGER, type TEXT, question TEXT)",
            "CREATE TABLE IF NOT EXISTS maintenance_parts (id INTEGER PRIMARY KEY, product_id INTEGER, enabled INTEGER, ordinal INTEGER, "
                    + "name TEXT, unit TEXT)",
            "CREATE TABLE IF NOT EXISTS pending_inspections (id INTEGER PRIMARY KEY, service_order_id INTEGER, "
                    + "equipment_serial_number INTEGER, name TEXT, type TEXT, "
                    + "responsible_user_id INTEGER, responsible_user_name TEXT, completion_date TEXT, "
                    + "service_order_start_date TEXT, service_order_end_date TEXT, "
                    + "service_order_priority TEXT, product_name TEXT, extra_label TEXT, "
                    + "extra_code TEXT, pending_upload INTEGER)",
            "CREATE TABLE IF NOT EXISTS users (id INTEGER PRIMARY KEY, name TEXT, email TEXT)",
            "CREATE TABLE IF NOT EXISTS sync_log (id INTEGER PRIMARY KEY AUTOINCREMENT, tag_serial_number INTEGER, user_id INTEGER, "
                    + "message TEXT, created_at_millis INTEGER)"
    };

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Statements run in array order; none refers to another table, so their order does not
        // affect success.
        for (final String createTable : CREATE_TABLES) {
            db.execSQL(createTable);
        }
    }

    /**
     * Adds the tables an older file lacks and keeps every row it has.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Upgrading from any oldVersion runs the same statements. IF NOT EXISTS skips tables
        // already present, so a column added to one of those statements appears only in freshly
        // created files.
        onCreate(db);
    }
}
