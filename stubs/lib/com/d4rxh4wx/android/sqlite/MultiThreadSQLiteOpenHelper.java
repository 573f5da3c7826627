// Stand-in for com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper (library not served on
// Maven Central): an SQLiteOpenHelper shared by many threads that closes its database only when
// no thread still uses it.
package com.d4rxh4wx.android.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class MultiThreadSQLiteOpenHelper extends SQLiteOpenHelper {

    /** Calls of getWritableDatabase not yet released by closeIfNeeded. */
    private int openCount;

    public MultiThreadSQLiteOpenHelper(Context context, String name,
                                       SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Opens the database if needed; every call must be released with one closeIfNeeded.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase database = super.getWritableDatabase();
        openCount++;
        return database;
    }

    /**
     * Releases one use and closes the database once the last user has released it.
     */
    public synchronized void closeIfNeeded() {
        if (openCount > 0 && --openCount == 0) {
            close();
        }
    }
}
