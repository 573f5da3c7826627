package br.com.prineno.mobcheck.utils.validators;

import lombok.Value;

/**
 * A CNPJ is 14 digits, written bare or as "12.345.678/0001-95", whose last two digits are the
 * modulo-11 check digits of the ones before them.
 */
@Value(staticConstructor = "of")
public class CnpjValidator {

    String cnpj;

    public boolean isCNPJ() {
        String digits = cnpj.replaceAll("[./\\- ]", "");
        // All-equal digits pass the arithmetic but are no CNPJ.
        if (!digits.matches("\\d{14}") || digits.matches("(\\d)\\1{13}")) return false;
        return checkDigit(digits, 12) == digits.charAt(12) - '0'
                && checkDigit(digits, 13) == digits.charAt(13) - '0';
    }

    /**
     * Weights run 2..9 from the rightmost of the first length digits and start again at 2.
     */
    private static int checkDigit(String digits, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += (digits.charAt(i) - '0') * ((length - 1 - i) % 8 + 2);
        }
        int rest = sum % 11;
        return rest < 2 ? 0 : 11 - rest;
    }
}
