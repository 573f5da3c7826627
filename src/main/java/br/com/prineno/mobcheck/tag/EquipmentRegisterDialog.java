/*
 * Shows a titleless alert dialog whose single button registers equipment. The caller's onConfirm
 * runs when that button is pressed, and onCancel runs when the dialog is cancelled, for example by
 * the back key.
 */
package br.com.prineno.mobcheck.tag;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import br.com.prineno.mobcheck.Executable;
import br.com.prineno.mobcheck.R;

import lombok.AllArgsConstructor;

@AllArgsConstructor(staticName = "of")
public class EquipmentRegisterDialog {

    private final Context context;

    /**
     * The message fills the dialog, and the done button is relabelled to the register
     * string.
     */
    public void show(final String message, final Executable onConfirm, final Executable onCancel) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert);
        ((TextView) dialog.findViewById(R.id.dialog_message))
                .setText(message);

        ((Button) dialog.findViewById(R.id.dialog_button_done))
                .setText(R.string.register);
        ((Button) dialog.findViewById(R.id.dialog_button_done))
                .setOnClickListener(view -> {
                    // onConfirm runs before the dismiss. Dismissing does not fire the cancel
                    // listener, so a confirmed dialog never also runs onCancel.
                    onConfirm.execute();
                    dialog.dismiss();
                });
        // Fires only when the dialog is cancelled by the back key or an outside touch, not when
        // the done button dismisses it.
        dialog.setOnCancelListener(dialogInterface -> onCancel.execute());
        dialog.show();
    }
}
