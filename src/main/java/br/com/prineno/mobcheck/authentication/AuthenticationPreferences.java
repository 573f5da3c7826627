/*
 * Stores the session in a private SharedPreferences file: access token, logged user id, name,
 * company id and remaining tag count. Setters go through typed put helpers where null removes the
 * key. Getters read with fixed defaults, so a cleared id or count reads back as zero and a cleared
 * token or name as null. Authentication is judged only from the token.
 */
package br.com.prineno.mobcheck.authentication;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.common.base.Strings;

import lombok.Value;

/**
 * Lombok generates the static of factory over the single SharedPreferences field; fromContext is
 * the usual entry point.
 */
@Value(staticConstructor = "of")
public class AuthenticationPreferences {

    private static final String PREF_MOBCHECK_AUTH = "PREF_MOBCHECK_AUTH";
    private static final String PREF_KEY_ACCESS_TOKEN = "PREF_KEY_ACCESS_TOKEN";
    private static final String LOGGED_USER_ID = "LOGGED_USER_ID";
    private static final String LOGGED_USER_NAME = "LOGGED_USER_NAME";
    private static final String LOGGED_USER_COMPANY_ID = "LOGGED_USER_COMPANY_ID";
    private static final String REMAINING_TAGS = "REMAINING_TAGS";

    private static final boolean DEFAULT_IS_AUTHORIZED = false;

    private SharedPreferences sharedPreferences;

    public static AuthenticationPreferences fromContext(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return AuthenticationPreferences.of(context.getSharedPreferences(PREF_MOBCHECK_AUTH, Context.MODE_PRIVATE));
    }

    private void putString(String name, String value) {
        Editor editor = sharedPreferences.edit();
        if (value != null) {
            editor.putString(name, value);
        } else {
            editor.remove(name);
        }
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // following get sees the new value.
        editor.apply();
    }

    private void putLong(String name, Long value) {
        Editor editor = sharedPreferences.edit();
        if (value != null) {
            editor.putLong(name, value);
        } else {
            editor.remove(name);
        }
        editor.apply();
    }

    private void putInteger(String name, Integer value) {
        Editor editor = sharedPreferences.edit();
        if (value != null) {
            editor.putInt(name, value);
        } else {
            editor.remove(name);
        }
        editor.apply();
    }

    public void setAccessToken(String accessToken) {
        putString(PREF_KEY_ACCESS_TOKEN, accessToken);
    }

    public void setUserId(Long userId) {
        putLong(LOGGED_USER_ID, userId);
    }

    public void setUserName(String userName) {
        putString(LOGGED_USER_NAME, userName);
    }

    public void setCompanyId(Long companyId) {
        putLong(LOGGED_USER_COMPANY_ID, companyId);
    }

    public void setRemainingTags(Integer remainingTags) {
        putInteger(REMAINING_TAGS, remainingTags);
    }

    public boolean isAuthenticated() {
        // A null token and an empty token both count as signed out.
        return !Strings.isNullOrEmpty(getAccessToken());
    }

    public String getAccessToken() {
        return sharedPreferences.getString(PREF_KEY_ACCESS_TOKEN, null);
    }

    public Long getLoggedUserId() {
        // A missing id yields 0, not null, so callers cannot tell a cleared value from a stored
        // zero.
        return sharedPreferences.getLong(LOGGED_USER_ID, 0L);
    }

    public String getLoggedUserName() {
        return sharedPreferences.getString(LOGGED_USER_NAME, null);
    }

    public Integer getRemainingTags() {
        return sharedPreferences.getInt(REMAINING_TAGS, 0);
    }

    public Long getLoggedUserCompanyId() {
        return sharedPreferences.getLong(LOGGED_USER_COMPANY_ID, 0L);
    }
}
