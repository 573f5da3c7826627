/*
 * Immutable row of the system_configuration table, and the element type the configuration service
 * parses from the server's JSON. Lombok makes the constructor private behind a static of taking
 * all six fields in declaration order. calculateContentValues turns a row into column values for
 * DbReplacer, with the two enums stored by name.
 */
package br.com.prineno.mobcheck.configSystem;

import android.content.ContentValues;

import br.com.prineno.mobcheck.database.EntityWithId;
import br.com.prineno.mobcheck.database.SqliteUtil;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@AllArgsConstructor(staticName = "of") @EqualsAndHashCode @ToString
public final class ConfigSystem implements EntityWithId {
    private final @Getter Long id;
    private final @Getter String title;
    private final @Getter ConfigSystemType configType;
    private final @Getter String configValue;
    private final @Getter Boolean enabled;
    private final @Getter ConfigSystemParam param;

    public ContentValues calculateContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("id", this.id);
        cv.put("title", this.title);
        // configType and param are stored with name(), so both must be non-null. Renaming a
        // constant makes valueOf fail on rows written under the old name.
        cv.put("config_type", this.configType.name());
        cv.put("config_value", this.configValue);
        cv.put("enabled", SqliteUtil.toSqliteBoolean(this.enabled));
        cv.put("param", this.param.name());
        return cv;
    }

    /**
     * Only the exact text "1" is true; "true" or "0" give false, and a null configValue throws
     * NullPointerException.
     */
    public Boolean getConfigValueBoolean() {
        return this.configValue.equals("1");
    }
}
