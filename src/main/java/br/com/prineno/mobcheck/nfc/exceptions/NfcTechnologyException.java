/*
 * Signals a tag listing neither Ndef nor NdefFormatable.
 */
package br.com.prineno.mobcheck.nfc.exceptions;

public class NfcTechnologyException extends NfcException {

    private static final long serialVersionUID = 3693218277905262176L;

}
