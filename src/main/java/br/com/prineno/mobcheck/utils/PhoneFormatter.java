package br.com.prineno.mobcheck.utils;

import lombok.Value;

/**
 * Masks a phone number as "(dd) dddd-dddd", or "(dd) ddddd-dddd" with 11 digits; a shorter number
 * gets the mask as far as it goes, for example "(12) 34".
 */
@Value(staticConstructor = "of")
public class PhoneFormatter {

    private static final int MAX_DIGITS = 11;

    String text;

    public String extractNumbersOnly() {
        return text.replaceAll("\\D", "");
    }

    /**
     * Digits past the 11th are dropped; the same digits always give the same text.
     */
    public String maskPhone() {
        String digits = extractNumbersOnly();
        if (digits.length() > MAX_DIGITS) digits = digits.substring(0, MAX_DIGITS);
        int hyphenAt = digits.length() == MAX_DIGITS ? 7 : 6;

        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 0) masked.append('(');
            if (i == 2) masked.append(") ");
            if (i == hyphenAt) masked.append('-');
            masked.append(digits.charAt(i));
        }
        return masked.toString();
    }
}
