/*
 * Wraps one compiled regular expression, and matches is true only when the whole text fits it, not
 * just a part.
 */
package br.com.prineno.mobcheck.utils;

import java.util.regex.Pattern;

import lombok.Value;

@Value(staticConstructor = "of")
public class AppPattern {

    Pattern pattern;

    public static AppPattern withRegex(String regex) {
        return of(Pattern.compile(regex));
    }

    public boolean matches(String text) {
        return pattern.matcher(text).matches();
    }
}
