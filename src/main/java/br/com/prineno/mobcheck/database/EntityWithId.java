/*
 * Rows DbReplacer can insert: calculateContentValues maps columns to one row's values.
 */
package br.com.prineno.mobcheck.database;

import android.content.ContentValues;

public interface EntityWithId {
    ContentValues calculateContentValues();
    Long getId();
}
