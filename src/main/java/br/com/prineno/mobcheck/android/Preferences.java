/*
 * Wraps the app's private SharedPreferences file, which holds two values: a per-installation
 * random ID created on first request, and the stored login email.
 */
package br.com.prineno.mobcheck.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import lombok.Data;

/**
 * Lombok generates the static of(SharedPreferences) factory used by fromContext, plus a getter,
 * equals, hashCode and toString.
 */
@Data(staticConstructor = "of")
public final class Preferences {

  private static final String PREF_MOBCHECK_NFC_CONFIG = "PREF_MOBCHECK_NFC_CONFIG";
  private static final String PREF_KEY_UNIQUE_ID = "PREF_KEY_UNIQUE_ID";
  private static final String PREF_KEY_LOGIN_EMAIL = "PREF_KEY_LOGIN_EMAIL";

  private final SharedPreferences sharedPreferences;

  public static Preferences fromContext(Context context) {
    return Preferences.of(context.getSharedPreferences(PREF_MOBCHECK_NFC_CONFIG, Context.MODE_PRIVATE));
  }

  public String installationId() {
    // apply updates the in-memory values at once and writes to disk later, so the getString below
    // returns the new ID even on this first call.
    if (!sharedPreferences.contains(PREF_KEY_UNIQUE_ID)) {
      String uuid = UUID.randomUUID().toString();
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putString(PREF_KEY_UNIQUE_ID, uuid);
      editor.apply();
    }

    return sharedPreferences.getString(PREF_KEY_UNIQUE_ID, null);
  }

  public void setLoginEmail(String email) {
    SharedPreferences.Editor edit = sharedPreferences.edit();
    edit.putString(PREF_KEY_LOGIN_EMAIL, email);
    edit.apply();
  }

  public String getLoginEmail() {
    return sharedPreferences.getString(PREF_KEY_LOGIN_EMAIL, null);
  }
}
