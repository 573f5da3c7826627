/*
 * Runs read queries on a helper's database. list maps each row through a CursorToEntity into a
 * list, and count returns a single text value. Both close the cursor and then call closeIfNeeded
 * on the helper before returning.
 */
package br.com.prineno.mobcheck.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DbLister {
    private final MultiThreadSQLiteOpenHelper dbHelper;

    private DbLister(final MultiThreadSQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public static DbLister of(final MultiThreadSQLiteOpenHelper dbHelper) {
        return new DbLister(dbHelper);
    }

    public <T> List<T> list(final String sql, final String[] whereArgs, final CursorToEntity<T> cursorToEntity) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        List<T> result = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, whereArgs);
        // The cursor starts before the first row, so moveToNext visits every row. An empty result
        // gives an empty list, never null.
        while (cursor.moveToNext()) {
            DbCursor wrapper = DbCursor.of(cursor);
            result.add(cursorToEntity.toEntity(wrapper));
        }
        cursor.close();
        dbHelper.closeIfNeeded();
        return result;
    }

    public <T> String count(final String sql, final CursorToEntity<T> cursorToEntity) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        String count = "";
        // Column 0 of the last row is kept, and with no rows the result is an empty string. For
        // example, a COUNT query yields one row such as "0".
        if (cursor.moveToFirst()) {
            do{
                count = cursor.getString(0);
            }while(cursor.moveToNext());
        }
        cursor.close();
        dbHelper.closeIfNeeded();
        return count;
    }
}
