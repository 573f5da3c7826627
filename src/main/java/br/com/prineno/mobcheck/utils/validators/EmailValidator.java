/*
 * Checks the whole text against Android's built-in email address pattern, so partial matches fail.
 */
package br.com.prineno.mobcheck.utils.validators;

import android.util.Patterns;

import lombok.Value;

@Value(staticConstructor = "of")
public class EmailValidator {

    String email;

    public boolean isValid() {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
