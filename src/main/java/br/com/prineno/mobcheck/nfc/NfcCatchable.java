/*
 * Callback for a tag write: it gets the NfcException that failed the write, or null on success.
 */
package br.com.prineno.mobcheck.nfc;

import br.com.prineno.mobcheck.nfc.exceptions.NfcException;

@FunctionalInterface
public interface NfcCatchable {

    void catches(NfcException nfcException);

}
