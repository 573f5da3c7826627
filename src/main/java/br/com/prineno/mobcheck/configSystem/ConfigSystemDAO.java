/*
 * Reads and rewrites the system_configuration table through a MultiThreadSQLiteOpenHelper.
 * ConfigSystemService calls replaceAllWith to swap in the server's whole list. getByParam looks up
 * one row by its param name and maps the columns back into a ConfigSystem in SELECT order.
 */
package br.com.prineno.mobcheck.configSystem;

import android.content.Context;
import android.util.Log;

import br.com.prineno.mobcheck.database.DbLister;
import br.com.prineno.mobcheck.database.DbReplacer;
import br.com.prineno.mobcheck.database.MainDBHelper;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

import java.util.Collection;
import java.util.List;

public class ConfigSystemDAO {
    private static final String LOG_TAG = ConfigSystemDAO.class.getName();

    private final MultiThreadSQLiteOpenHelper dbHelper;

    private ConfigSystemDAO(final MultiThreadSQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public static ConfigSystemDAO of(final MultiThreadSQLiteOpenHelper dbHelper) {
        return new ConfigSystemDAO(dbHelper);
    }

    /**
     * Every call gets the same MainDBHelper instance, so all DAOs built this way share one helper.
     */
    public static ConfigSystemDAO with(Context context) {
        MainDBHelper helper = MainDBHelper.singleton(context);
        return of(helper);
    }

    public void replaceAllWith(final Collection<ConfigSystem> configSystems) {
        DbReplacer replacer = DbReplacer.of(this.dbHelper);
        replacer.replace("system_configuration", configSystems);
    }

    public ConfigSystem getByParam(final ConfigSystemParam param) {
        DbLister dbLister = DbLister.of(this.dbHelper);
        // Column indexes 0 to 5 follow the SELECT list. A config_type or param text that is not a
        // constant name makes valueOf throw, and a NULL enabled reads as false.
        final List<ConfigSystem> configSystems = dbLister.list(
                "SELECT id, title, config_type, config_value, enabled, param " +
                        "FROM system_configuration " +
                        "WHERE param = ?;",
                new String[]{ param.name() },
                cursor -> ConfigSystem.of(
                        cursor.getLongOrNull(0),
                        cursor.getStringOrNull(1),
                        ConfigSystemType.valueOf(cursor.getStringOrNull(2)),
                        cursor.getStringOrNull(3),
                        cursor.getBoolean(4),
                        ConfigSystemParam.valueOf(cursor.getStringOrNull(5))
                ));
        // No match gives null, so callers must check the result before using it.
        if (configSystems.isEmpty()) {
            Log.w(LOG_TAG, "No config system found with param " + param.name());
            return null;
        } else if (configSystems.size() > 1) {
            Log.w(LOG_TAG, "More than one config system found with param " + param.name());
        }
        return configSystems.get(0);
    }
}
