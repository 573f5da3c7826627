/*
 * Reads and rewrites the local users table through one SQLite helper. A caller gets an instance
 * from a helper or from a Context. It then hands a collection to DbReplacer for the "users" table,
 * or queries rows that DbLister maps into User objects. Each query selects id, name and email in
 * that order, and the cursor lambdas read columns 0, 1 and 2 to match.
 */
package br.com.prineno.mobcheck.user;

import android.content.Context;
import android.util.Log;

import br.com.prineno.mobcheck.database.DbCursor;
import br.com.prineno.mobcheck.database.DbLister;
import br.com.prineno.mobcheck.database.DbReplacer;
import br.com.prineno.mobcheck.database.MainDBHelper;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

import java.util.Collection;
import java.util.List;

public class UserDAO {

    private static final String LOG_TAG = UserDAO.class.getName();
    private final MultiThreadSQLiteOpenHelper dbHelper;

    private UserDAO(MultiThreadSQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public static UserDAO of(MultiThreadSQLiteOpenHelper dbHelper) {
        return new UserDAO(dbHelper);
    }

    /**
     * Builds the DAO on the helper returned by MainDBHelper.singleton for this context, so the
     * table is reached through that shared helper.
     */
    public static UserDAO with(Context context) {
        return UserDAO.of(MainDBHelper.singleton(context));
    }

    public void replaceAllWith(Collection<User> users) {
        DbReplacer.of(this.dbHelper).replace("users", users);
    }

    public User getById(Long id) {
        // The id is bound as a text selection argument, and String.valueOf turns a null id into
        // the text "null" instead of throwing.
        String idStr = String.valueOf(id);
        List<User> users = DbLister.of(this.dbHelper).list(
          "SELECT id, name, email FROM users WHERE id = ?"
          , new String[]{idStr}
          , (DbCursor cursor) -> User
          .of(cursor.getLongOrNull(0), cursor.getStringOrNull(1), cursor.getStringOrNull(2))
        );
        // No row and more than one row both end in a warning and a null return, so the return
        // value alone cannot tell the two cases apart.
        if (users.isEmpty()) {
            Log.w(LOG_TAG, "No user found with id " + id);
            return null;
        }

        if (users.size() > 1) {
            Log.w(LOG_TAG, "More than one user found with id " + id);
            return null;
        }

        return users.get(0);
    }

    public List<User> getAll() {
        // The empty argument array matches the query, which has no placeholders; the result holds
        // one User per row.
        return DbLister.of(this.dbHelper).list(
          "SELECT id, name, email FROM users"
          , new String[]{}
          , (DbCursor cursor) -> User
          .of(cursor.getLongOrNull(0), cursor.getStringOrNull(1), cursor.getStringOrNull(2))
        );
    }

}
