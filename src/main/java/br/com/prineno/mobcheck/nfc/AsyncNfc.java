/*
 * Writes the stored TagData to an NFC tag through AsyncExecutor: write hands writeTagMessage to
 * the executor, and the executor's result goes to the NfcCatchable callback. The payload bytes
 * come from TagPayload, and NfcTag picks the tag technology.
 */
package br.com.prineno.mobcheck.nfc;

import android.nfc.Tag;

import br.com.prineno.mobcheck.android.AsyncExecutor;
import br.com.prineno.mobcheck.nfc.exceptions.NfcException;
import br.com.prineno.mobcheck.tag.TagData;
import br.com.prineno.mobcheck.tag.TagPayload;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(staticName = "of")
public class AsyncNfc {

    private final Tag tag;

    private final TagData tagData;

    public void write(NfcCatchable nfcCatchable) {
        AsyncExecutor
                .of(this::writeTagMessage)
                .execute(nfcCatchable::catches);
    }

    // Returns the failure instead of throwing it so the callback can handle it.
    private NfcException writeTagMessage() {
        // This stays null when the write succeeds, so the callback gets null on success.
        NfcException throwable = null;
        try {
            NfcTag.of(tag).writeMessage(TagPayload.ofTagData(tagData).getPayload());
        } catch (NfcException e) {
            throwable = e;
        }
        return throwable;
    }

}
