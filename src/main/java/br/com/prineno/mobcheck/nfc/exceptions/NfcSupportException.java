/*
 * Signals a device with no NFC adapter; it is kept outside NfcException.
 */
package br.com.prineno.mobcheck.nfc.exceptions;

public class NfcSupportException extends Exception {

    private static final long serialVersionUID = -8979749864904486862L;

}
