/*
 * Shows one-button alert dialogs tied to an Activity, with a warning or success icon. buildDialog
 * assembles an untitled, non-cancelable dialog whose OK button dismisses it. The show methods pick
 * the icon and either show the dialog directly or first attach a dismiss listener that runs the
 * caller's Executable.
 */
package br.com.prineno.mobcheck.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.prineno.mobcheck.Executable;
import br.com.prineno.mobcheck.R;
import lombok.Value;

/**
 * Lombok makes the activity field private and final and generates the static of factory plus a
 * getter, equals, hashCode and toString.
 */
@Value(staticConstructor = "of")
public class MessageDialog {

	private static final String LOG_TAG = MessageDialog.class.getName();

	private Activity activity;

	public static MessageDialog byActivity(Activity activity) {
		return MessageDialog.of(activity);
	}

	private Dialog buildDialog(CharSequence title, CharSequence message, int drawable) {
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setOwnerActivity(activity);
		dialog.setContentView(R.layout.dialog_alert);
		dialog.setCancelable(false);

		Button dialogButtonDone = dialog.findViewById(R.id.dialog_button_done);
		dialogButtonDone.setText(android.R.string.ok);
		dialogButtonDone.setOnClickListener(view -> dialog.dismiss());

		ImageView dialogIcon = dialog.findViewById(R.id.dialog_icon);
		dialogIcon.setImageResource(drawable);

		TextView dialogTitle = dialog.findViewById(R.id.dialog_title);
		dialogTitle.setText(title);

		TextView dialogMessage = dialog.findViewById(R.id.dialog_message);
		dialogMessage.setText(message);

		return dialog;
	}

	public void showError(CharSequence title, CharSequence message) {
		buildDialog(title, message, R.drawable.icon_warn).show();
	}

	public void showSuccess(CharSequence title, CharSequence message) {
		buildDialog(title, message, R.drawable.icon_ok).show();
	}

	public void showErrorWithDismiss(CharSequence title, CharSequence message, Executable executable) {
		Dialog dialog = buildDialog(title, message, R.drawable.icon_warn);
		// The Executable runs on dismissal; in this class only the OK button dismisses, since the
		// dialog is not cancelable.
		dialog.setOnDismissListener(dialogInterface -> executable.execute());
		dialog.show();
	}

	public void showSuccessWithDismiss(CharSequence title, CharSequence message, Executable executable) {
		Dialog dialog = buildDialog(title, message, R.drawable.icon_ok);
		dialog.setOnDismissListener(dialogInterface -> executable.execute());
		dialog.show();
	}
}
