/*
 * Checked base for NFC tag failures, so AsyncNfc can pass any of them through one NfcCatchable
 * type.
 */
package br.com.prineno.mobcheck.nfc.exceptions;

public abstract class NfcException extends Exception {

    private static final long serialVersionUID = -4857071826161023743L;

    /**
     * Rethrows this instance as its concrete checked type so callers can catch each kind
     * separately. Any other subclass returns normally.
     */
    public void handleException() throws NfcTechnologyException, NfcWriteException, NfcWriteAgainException {
        if (this instanceof NfcTechnologyException) {
            throw (NfcTechnologyException) this;
        } else if (this instanceof NfcWriteException) {
            throw (NfcWriteException) this;
        } else if (this instanceof NfcWriteAgainException) {
            throw (NfcWriteAgainException) this;
        }
    }

}
