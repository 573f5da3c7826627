/*
 * Keeps a phone EditText to digits, spaces, parentheses and hyphens by checking each inserted span
 * against one pattern, and keeps or drops the whole span.
 */
package br.com.prineno.mobcheck.user.fields;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

class PhoneInputFilter implements InputFilter {

    /**
     * The trailing star lets an empty span match, so deletions always pass; the hyphen sits last
     * in the class and is literal.
     */
    private final static Pattern PHONE_ALLOWED_CHARACTER_PATTERN = Pattern
      .compile("[0-9 ()-]*");

    /**
     * Returning null keeps the source as typed, while returning "" replaces all of start..end; a
     * paste of "12a3" is dropped whole, not reduced to "123".
     */
    @Override
    public CharSequence filter(
      CharSequence source
      , int start
      , int end
      , Spanned dest
      , int dstart
      , int dend
    ) {
        // Verify if character is valid to enter
        if (PHONE_ALLOWED_CHARACTER_PATTERN.matcher(source.subSequence(start, end)).matches()) {
            // Keep original
            return null;
        }
        // Reject the disallowed characters
        return "";
    }

}
