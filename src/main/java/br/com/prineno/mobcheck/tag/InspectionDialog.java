/*
 * Shows a titleless confirmation dialog with fixed inspection title and message strings. The
 * dialog can only be closed through its two buttons: cancel closes it and does nothing else, while
 * confirm runs the caller's action and then dismisses the dialog.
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
public class InspectionDialog {

    private final Context context;

    public void show(String title, Executable onConfirm) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        // Back presses and outside touches are ignored, so the user must pick one of the two
        // buttons.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(R.string.inspection_confirm_title);
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(R.string.inspection_confirm_message);
        ((Button) dialog.findViewById(R.id.dialog_button_cancel))
                .setOnClickListener(view -> dialog.cancel());
        ((Button) dialog.findViewById(R.id.dialog_button_confirm)).setText(R.string.confirm);
        ((Button) dialog.findViewById(R.id.dialog_button_confirm))
                .setOnClickListener(view -> {
                    onConfirm.execute();
                    dialog.dismiss();
                });
        dialog.show();
    }
}
