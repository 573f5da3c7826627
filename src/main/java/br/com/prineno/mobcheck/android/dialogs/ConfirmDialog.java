/*
 * Builds two-button confirmation dialogs from one shared layout for a given Context. Each show
 * method creates a fresh untitled, non-cancelable Dialog, fills its text views and buttons, and
 * shows it. The cancel button closes it without calling back, while the confirm button runs the
 * caller's listener and then dismisses.
 */
package br.com.prineno.mobcheck.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import br.com.prineno.mobcheck.R;

public class ConfirmDialog {

    private final Context context;

    private ConfirmDialog(Context context) {
        this.context = context;
    }

    public static ConfirmDialog of(Context context) {
        return new ConfirmDialog(context);
    }

    public void showInspectionWithNegative(View.OnClickListener onClickListener) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        // Not cancelable, so Back or an outside tap cannot close it; only the two buttons can.
        dialog.setCancelable(false);

        TextView title = dialog.findViewById(R.id.dialog_title);
        title.setText(R.string.inspection_with_negative_confirm_title);

        TextView message = dialog.findViewById(R.id.dialog_message);
        message.setText(R.string.inspection_with_negative_confirm_message);

        Button dialogButtonCancel = dialog.findViewById(R.id.dialog_button_cancel);
        dialogButtonCancel.setOnClickListener(view -> dialog.cancel());

        Button dialogButtonConfirm = dialog.findViewById(R.id.dialog_button_confirm);
        dialogButtonConfirm.setText(R.string.confirm);
        // The caller's listener runs before dismiss and receives the confirm button as its view.
        dialogButtonConfirm.setOnClickListener(view -> {
            onClickListener.onClick(view);
            dialog.dismiss();
        });

        dialog.show();
    }

    public void showTagRegister(View.OnClickListener onClickListener) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        dialog.setCancelable(false);

        TextView title = dialog.findViewById(R.id.dialog_title);
        // This variant has no heading, so the title view is removed from the layout rather than
        // left blank.
        title.setVisibility(View.GONE);

        TextView message = dialog.findViewById(R.id.dialog_message);
        message.setText(R.string.tag_register_confirm_message);

        Button dialogButtonCancel = dialog.findViewById(R.id.dialog_button_cancel);
        dialogButtonCancel.setOnClickListener(view -> dialog.cancel());

        Button dialogButtonConfirm = dialog.findViewById(R.id.dialog_button_confirm);
        // The confirm button is relabelled for registering; otherwise it behaves like the
        // inspection dialog.
        dialogButtonConfirm.setText(R.string.register);
        dialogButtonConfirm.setOnClickListener(view -> {
            onClickListener.onClick(view);
            dialog.dismiss();
        });

        dialog.show();
    }
}
