/*
 * Tag write failure carrying Android resource IDs for a title and a message. The static of takes
 * both, in that order.
 */
package br.com.prineno.mobcheck.nfc.exceptions;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor(staticName = "of")
public final class NfcWriteAgainException extends NfcException {

    private static final long serialVersionUID = -6658342994277273207L;

    private final int titleResId;

    private final int messageResId;

}
