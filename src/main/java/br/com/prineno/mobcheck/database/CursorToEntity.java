/*
 * Builds one entity from the cursor's current row; DbLister calls it per row.
 */
package br.com.prineno.mobcheck.database;

public interface CursorToEntity<T> {
    T toEntity(DbCursor cursor);
}
