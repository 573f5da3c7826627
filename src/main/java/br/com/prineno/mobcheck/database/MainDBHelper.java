package br.com.prineno.mobcheck.database;

import android.content.Context;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

public class MainDBHelper extends MultiThreadSQLiteOpenHelper {
    private static final int DATABASE_VERSION = 8;
    private static final String DATABASE_NAME = "mobcheck.sqlite3";

    private static MainDBHelper singleton;

    /**
     * Created on the first call. Later calls return that same instance and ignore the context they
     * pass.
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
}
