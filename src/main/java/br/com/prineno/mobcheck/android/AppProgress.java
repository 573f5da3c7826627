/*
 * Pairs a progress view with its window. show makes the view visible and sets FLAG_NOT_TOUCHABLE
 * so the window takes no touches, and dismiss clears the flag and hides the view.
 */
package br.com.prineno.mobcheck.android;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class AppProgress {

  private static final String LOG_TAG = AppProgress.class.getName();

  private final View progressView;
  private final Window window;

  private AppProgress(View progressView, Window window) {
    this.progressView = progressView;
    this.window = window;
  }

  public static AppProgress of(View progressView, Window window) {
    return new AppProgress(progressView, window);
  }

  public void show() {
    // Passing the flag as both value and mask sets only that bit and leaves the window's other
    // flags unchanged.
    window.setFlags(
        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    progressView.setVisibility(View.VISIBLE);
  }

  public void dismiss() {
    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    progressView.setVisibility(View.GONE);
  }
}
