/*
 * Compares a text's length with a bound, true only when strictly shorter.
 */
package br.com.prineno.mobcheck.utils.validators;

import lombok.Value;

@Value(staticConstructor = "of")
public class StringValidator {

    String text;

    public boolean isLengthLessThan(int length) {
        return text.length() < length;
    }
}
