/*
 * Runs a supplier on an AsyncTask background thread and hands its result to a consumer in
 * onPostExecute on the main thread. Each execute call creates and starts a fresh task, so one
 * executor can be executed several times.
 */
package br.com.prineno.mobcheck.android;

import android.os.AsyncTask;

import androidx.core.util.Consumer;
import androidx.core.util.Supplier;

public class AsyncExecutor<T> {

  private final Supplier<T> supplier;

  private AsyncExecutor(Supplier<T> supplier) {
    this.supplier = supplier;
  }

  public static <T> AsyncExecutor<T> of(Supplier<T> supplier) {
    return new AsyncExecutor<>(supplier);
  }

  public void execute(Consumer<T> consumer) {
    new AsyncTask<Void, Void, T>() {

      @Override
      protected T doInBackground(Void... v) {
        return supplier.get();
      }

      @Override
      protected void onPostExecute(T result) {
        consumer.accept(result);
      }

    }.execute();
  }
}
