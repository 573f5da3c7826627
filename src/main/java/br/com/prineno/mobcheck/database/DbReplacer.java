/*
 * Replaces a table's whole contents with a collection of entities, as
 * ConfigSystemDAO.replaceAllWith does for system_configuration, and logs the elapsed milliseconds.
 */
package br.com.prineno.mobcheck.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

import java.util.Collection;

public class DbReplacer {
    private static final String LOG_TAG = DbReplacer.class.getName();

    private final MultiThreadSQLiteOpenHelper dbHelper;

    private DbReplacer(final MultiThreadSQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public static DbReplacer of(final MultiThreadSQLiteOpenHelper dbHelper) {
        return new DbReplacer(dbHelper);
    }

    public <T extends EntityWithId> void replace(final String tablename, final Collection<T> elements) {
        long timestampStart = System.currentTimeMillis();
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // The delete and all the inserts share one transaction, so removing old rows and adding
        // new ones are committed together.
        db.beginTransaction();
        Log.i(LOG_TAG, tablename + ": Deleting all...");
        db.delete(tablename, null, null);
        Log.i(LOG_TAG, tablename + ": Inserting " + elements.size() + " elements...");
        // Each entity's calculateContentValues keys must match the table's columns. A repeated id
        // breaks the primary key, and db.insert reports that as -1 instead of throwing, so that
        // element is left out.
        for (final T element : elements) {
            db.insert(tablename, null, element.calculateContentValues());
        }
        // Marking success before endTransaction is what makes it commit instead of rolling back.
        db.setTransactionSuccessful();
        db.endTransaction();
        dbHelper.closeIfNeeded();
        Log.i(LOG_TAG, tablename + ": Done. Took " + (System.currentTimeMillis() - timestampStart) + "ms.");
    }
}
