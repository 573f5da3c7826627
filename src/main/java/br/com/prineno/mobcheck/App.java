/*
 * Application entry point that schedules the next NFC transaction service each time the process
 * starts.
 */
package br.com.prineno.mobcheck;

import android.app.Application;

import br.com.prineno.mobcheck.schedule.Scheduler;

public class App extends Application {

    @Override
    public void onCreate() {

        super.onCreate();

        final Scheduler scheduler = Scheduler.of(this);

        scheduler.scheduleNextNfcTransactionService();

    }

}
