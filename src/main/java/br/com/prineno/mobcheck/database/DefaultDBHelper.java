package br.com.prineno.mobcheck.database;

import android.content.Context;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

public class DefaultDBHelper extends MultiThreadSQLiteOpenHelper {
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "checkepi.default.db";

    /**
     * Each call builds a new helper, unlike MainDBHelper, which hands out one shared instance.
     */
    public static DefaultDBHelper of(final Context context) {
        return new DefaultDBHelper(context);
    }

    private DefaultDBHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
