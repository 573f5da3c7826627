/*
 * Pairs a context with a window, so that hide can ask the input method manager to close the
 * keyboard for that window's token. The two factories take the pair from an activity or from a
 * dialog.
 */
package br.com.prineno.mobcheck.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import lombok.Value;

/**
 * Hides the soft keyboard of an activity's or a dialog's window.
 */
@Value(staticConstructor = "of")
public class SoftKeyboard {

    Context context;
    Window window;

    public static SoftKeyboard forActivity(Activity activity) {
        return of(activity, activity.getWindow());
    }

    public static SoftKeyboard forDialog(Dialog dialog) {
        return of(dialog.getContext(), dialog.getWindow());
    }

    public void hide() {
        // With no focused view, the decor view still carries the window's token, so the keyboard
        // can be hidden either way.
        View view = window.getCurrentFocus() != null ? window.getCurrentFocus() : window.getDecorView();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard even if it was shown explicitly.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
