/*
 * Reads and writes the sync_log table through a shared SQLite helper. with(context) binds it to
 * the app's singleton MainDBHelper, while of accepts any helper. Reads return every row, newest id
 * first, as SyncLog values. Inserts stamp each new row with the current time.
 */
package br.com.prineno.mobcheck.syncLog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.prineno.mobcheck.database.MainDBHelper;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SyncLogDAO {
    private final MultiThreadSQLiteOpenHelper dbHelper;

    private SyncLogDAO(MultiThreadSQLiteOpenHelper dbHelper) { this.dbHelper = dbHelper; }

    public static SyncLogDAO of(MultiThreadSQLiteOpenHelper dbHelper) {
        return new SyncLogDAO(dbHelper);
    }

    public static SyncLogDAO with(Context context) {
        return SyncLogDAO.of(MainDBHelper.singleton(context));
    }

    public List<SyncLog> listSyncLog() {
        List<SyncLog> entries = new ArrayList<>();
        // Orders by id descending, so the most recently inserted entry comes first in the returned
        // list.
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery("SELECT id, tag_serial_number, user_id, message, created_at_millis FROM sync_log ORDER BY id DESC", null);
        while (cursor.moveToNext()) {
                // Column indexes 0 to 4 follow the order of the SELECT list above, which matches
                // the SyncLog constructor order.
                entries.add(SyncLog.of(
                    cursor.getLong(0),
                    cursor.getLong(1),
                    cursor.getLong(2),
                    cursor.getString(3),
                    cursor.getLong(4)
                ));
            }
        // The cursor is closed only after every row has been copied into the list.
        cursor.close();
        return entries;
    }

    public void insertSyncLog(Long tagSerialNumber, Long userId, String message) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("tag_serial_number", tagSerialNumber);
        values.put("user_id", userId);
        values.put("message", message);
        // The timestamp is taken here rather than from the caller, so created_at_millis always
        // reflects the insert time.
        values.put("created_at_millis", System.currentTimeMillis());
        db.insert("sync_log", null, values);

        // Only the insert path calls closeIfNeeded; listSyncLog leaves the helper as it is.
        dbHelper.closeIfNeeded();
    }
}
