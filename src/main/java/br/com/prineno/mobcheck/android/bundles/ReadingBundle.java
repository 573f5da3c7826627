/*
 * Wraps a possibly null Bundle for reads that fall back to a caller default when the bundle is
 * absent or holds null under the key.
 */
package br.com.prineno.mobcheck.android.bundles;

import android.os.Bundle;

public class ReadingBundle {

    private final Bundle bundle;

    private ReadingBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public static ReadingBundle of(Bundle bundle) {
        return new ReadingBundle(bundle);
    }

    public Long getLongOr(String key, Long defaultValue) {
        return isNull(key) ? defaultValue : Long.valueOf(bundle.getLong(key));
    }

    public Boolean getBooleanOr(String key, Boolean defaultValue) {
        return isNull(key) ? defaultValue : Boolean.valueOf(bundle.getBoolean(key));
    }

    public String getStringOr(String key, String defaultValue) {
        return isNull(key) ? defaultValue : String.valueOf(bundle.getString(key));
    }

    /**
     * Keys by the class's full name, so the value must have been stored under that name; a stored
     * object of another type makes cast throw ClassCastException.
     */
    public <T> T getOr(Class<T> clazz, T defaultValue) {
        String key = clazz.getName();

        return isNull(key) ? defaultValue : clazz.cast(bundle.get(key));
    }

    private boolean isNull(String key) {
        return bundle == null || bundle.get(key) == null;
    }
}
