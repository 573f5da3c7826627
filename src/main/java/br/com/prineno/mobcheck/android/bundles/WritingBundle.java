/*
 * Wraps a possibly null Bundle for writes where a null value removes the key instead of storing
 * it; each put method asks mayPut first and writes only when it returns true.
 */
package br.com.prineno.mobcheck.android.bundles;

import android.os.Bundle;

import java.io.Serializable;

public class WritingBundle {

    private final Bundle bundle;

    private WritingBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public static WritingBundle of(Bundle bundle) {
        return new WritingBundle(bundle);
    }

    public void putOrRemoveLong(String key, Long value) {
        if (mayPut(key, value)) {
            bundle.putLong(key, value);
        }
    }

    public void putOrRemoveBoolean(String key, Boolean value) {
        if (mayPut(key, value)) {
            bundle.putBoolean(key, value);
        }
    }

    public void putOrRemoveString(String key, String value) {
        if (mayPut(key, value)) {
            bundle.putString(key, value);
        }
    }

    public void putOrRemove(String key, Serializable value) {
        if (mayPut(key, value)) {
            bundle.putSerializable(key, value);
        }
    }

    /**
     * A null bundle makes the call a no-op, and a null value removes the key as a side effect and
     * returns false, so only a present bundle with a non-null value is written.
     */
    private boolean mayPut(String key, Object value) {
        if (bundle == null) {
            return false;
        }

        if (value == null) {
            bundle.remove(key);
            return false;
        }

        return true;
    }
}
