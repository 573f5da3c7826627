/*
 * Converts Booleans to SQLite 0/1 integers; a null Boolean throws NullPointerException when
 * unboxed.
 */
package br.com.prineno.mobcheck.database;

public final class SqliteUtil {
    public static final int SQLITE_FALSE = 0;
    public static final int SQLITE_TRUE = 1;

    public static int toSqliteBoolean(Boolean b) {
        return b ? SQLITE_TRUE : SQLITE_FALSE;
    }
}
