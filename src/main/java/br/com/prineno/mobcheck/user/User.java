package br.com.prineno.mobcheck.user;

import android.content.ContentValues;

import br.com.prineno.mobcheck.database.EntityWithId;

import lombok.Value;

/**
 * A user of the logged user's company, as GET /web/company-users lists them and the users table
 * keeps them.
 */
@Value(staticConstructor = "of")
public class User implements EntityWithId {
    Long id;
    String name;
    String email;

    public ContentValues calculateContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("email", email);
        return values;
    }
}
