/*
 * Shows one of four NFC layouts on a single reused Dialog and ties tag foreground dispatch to the
 * screen. The OrDisabled methods show the disabled layout when NFC is off. The register, update
 * and inspection screens start dispatch and stop it when the user cancels. setWritingColor
 * recolors the progress bar of the layout on screen.
 */
package br.com.prineno.mobcheck.nfc;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.view.Window;
import android.widget.ProgressBar;

import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.nfc.exceptions.NfcSupportException;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class NfcDialog {

    private final Activity activity;

    private final Nfc nfc;

    private final Dialog dialog;

    public static NfcDialog of(Activity activity, Nfc nfc, Dialog dialog) {
        return new NfcDialog(activity, nfc, dialog);
    }

    /**
     * fromActivity keeps a null adapter on devices without NFC. The first isEnabled call then has
     * no adapter to use, whereas withHandled throws NfcSupportException instead.
     */
    public static NfcDialog with(Activity activity) {
        Nfc nfc = Nfc.fromActivity(activity);
        return withNfc(activity, nfc);
    }

    public static NfcDialog withHandled(Activity activity) throws NfcSupportException {
        Nfc nfc = Nfc.fromHandledActivity(activity);
        return withNfc(activity, nfc);
    }

    private static NfcDialog withNfc(Activity activity, Nfc nfc) {
        Dialog dialog = new Dialog(activity);
        // Title features must be requested before setContentView, which runs later in
        // setContentAndShow.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return NfcDialog.of(activity, nfc, dialog);
    }

    public void showInspectionOrDisabled() {
        if (nfc.isEnabled()) {
            showInspection();
        } else {
            showDisabled();
        }
    }

    public void showRegisterOrDisabled() {
        if (nfc.isEnabled()) {
            showRegister();
        } else {
            showDisabled();
        }
    }

    public void showUpdateOrDisabled() {
        if (nfc.isEnabled()) {
            showUpdate();
        } else {
            showDisabled();
        }
    }

    public void showDisabled() {
        setContentAndShow(R.layout.dialog_nfc_disabled);
        // Also stops any dispatch that an earlier register, update or inspection screen left
        // running on this Nfc.
        nfc.stopForegroundDispatch();
    }

    public void showRegister() {
        setContentAndShow(R.layout.dialog_nfc_register);
        // Cancel covers a back press or a touch outside the dialog. Calling dismiss does not run
        // this listener, so a caller that dismisses must stop dispatch itself if it wants it
        // stopped.
        dialog.setOnCancelListener(di -> nfc.stopForegroundDispatch());
        nfc.setupForegroundDispatch();
    }

    public void showUpdate() {
        setContentAndShow(R.layout.dialog_nfc_update);
        dialog.setOnCancelListener(di -> nfc.stopForegroundDispatch());
        nfc.setupForegroundDispatch();
    }

    public void showInspection() {
        setContentAndShow(R.layout.dialog_nfc_inspection);
        dialog.setOnCancelListener(di -> nfc.stopForegroundDispatch());
        nfc.setupForegroundDispatch();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void setContentAndShow(int dialogLayoutId) {
        dialog.setContentView(dialogLayoutId);
        dialog.show();
    }

    public void setWritingColor() {
        // Needs a shown layout that contains nfc_progress_bar; otherwise findViewById returns
        // null.
        ProgressBar nfcProgressBar = dialog.findViewById(R.id.nfc_progress_bar);
        int blueColor = activity.getResources().getColor(R.color.default_blue);
        // SRC_ATOP paints the blue only over the spinner's existing pixels, keeping its shape.
        nfcProgressBar.getIndeterminateDrawable().setColorFilter(blueColor, PorterDuff.Mode.SRC_ATOP);
    }

}
