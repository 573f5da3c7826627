/*
 * Schedules one start of NfcTransactionService fifteen minutes from now on the elapsed-realtime
 * clock. The context comes from the Lombok-generated of(context) factory.
 */
package br.com.prineno.mobcheck.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import br.com.prineno.mobcheck.nfcTransaction.NfcTransactionService;
import lombok.Data;

@Data(staticConstructor = "of")
public final class Scheduler {

	public static final long INTERVAL_FIFTEEN_MINUTES = 1000 * 60 * 15;

	private final Context context;

	public void scheduleNextNfcTransactionService() {
		Intent intent = new Intent(context, NfcTransactionService.class);
		long timeout = SystemClock.elapsedRealtime() + INTERVAL_FIFTEEN_MINUTES;
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_MUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// set() cancels any alarm already scheduled for the same PendingIntent, so repeated calls
		// push the start back rather than stacking. The alarm does not wake a sleeping device.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME, timeout, pendingIntent);
	}

}
