/*
 * Logs every uncaught exception through Log.wtf, then passes the same thread and throwable to the
 * default handler it replaced, so the crash still proceeds as it would have without this class.
 */
package br.com.prineno.mobcheck.android;

import android.util.Log;

import androidx.annotation.NonNull;

public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {

  private static final String LOG_TAG = AppExceptionHandler.class.getName();

  public static void installHandler() {
    // The check lets installHandler be called many times, as HandledActivity does on each
    // onCreate. Without it, every call would add another wrapper, and one crash would be logged
    // once per layer.
    if (Thread.getDefaultUncaughtExceptionHandler() instanceof AppExceptionHandler) {
      return;
    }
    Thread.setDefaultUncaughtExceptionHandler(new AppExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
  }

  // The handler this one replaced, such as the platform's, which ends the process.
  private final Thread.UncaughtExceptionHandler previousHandler;

  private AppExceptionHandler(Thread.UncaughtExceptionHandler previousHandler) {
    this.previousHandler = previousHandler;
  }

  @Override
  public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
    Log.wtf(LOG_TAG, "Unhandled exception", e);
    if (previousHandler != null) previousHandler.uncaughtException(t, e);
  }
}
