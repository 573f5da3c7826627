package br.com.prineno.mobcheck.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Null-aware reads from an Android Cursor positioned on a row.
 */
public class DbCursor {
    private static final String LIST_SEPARATOR = "|";
    /**
     * The bracket class makes "|" literal; split("|") would treat it as regex alternation and
     * split between every character.
     */
    private static final String LIST_SPLIT_REGEX = "[" + LIST_SEPARATOR + "]";

    private final Cursor cursor;

    private DbCursor(final Cursor cursor) {
        this.cursor = cursor;
    }

    public static DbCursor of(final Cursor cursor) {
        return new DbCursor(cursor);
    }

    /**
     * NULL reads as false, and only the value 1 is true.
     */
    public Boolean getBoolean(int columnIndex) {
        if (this.cursor.isNull(columnIndex)) return false;
        return this.cursor.getShort(columnIndex) == SqliteUtil.SQLITE_TRUE;
    }

    public String getStringOrNull(int columnIndex) {
        if (this.cursor.isNull(columnIndex)) return null;
        return this.cursor.getString(columnIndex);
    }

    public Long getLongOrNull(int columnIndex) {
        if (this.cursor.isNull(columnIndex)) return null;
        return this.cursor.getLong(columnIndex);
    }

    public Integer getIntOrNull(int columnIndex) {
        if (this.cursor.isNull(columnIndex)) return null;
        return this.cursor.getInt(columnIndex);
    }

    public byte[] getBlob(final int columnIndex) {
        return this.cursor.getBlob(columnIndex);
    }

    /**
     * Expects text like "[true|false]", giving [true, false]. The first and last characters are
     * dropped as brackets, and items other than "true" (any case) become false. NULL, or the two
     * brackets alone, gives an empty list.
     */
    public List<Boolean> listBoolean(final int columnIndex) {
        String rawString = this.cursor.getString(columnIndex);
        if (rawString == null || rawString.length() <= 2) return new ArrayList<>();
        List<Boolean> result = new ArrayList<>();
        String[] splitResult = rawString
                // sacamos las llaves del principio y del final ([])
                .substring(1, rawString.length() - 1)
                // separamos por el separador
                .split(LIST_SPLIT_REGEX);
        for (String item: splitResult) {
            result.add(Boolean.valueOf(item));
        }
        return result;
    }
}
