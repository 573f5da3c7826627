/*
 * Starts a given service class repeatedly on an inexact alarm at a fixed elapsed-time interval.
 * Instances come from the Lombok-generated of(context, interval) factory, or from hour(context)
 * for one hour.
 */
package br.com.prineno.mobcheck.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import lombok.Data;

@Data(staticConstructor = "of")
public final class IntervalScheduler {

	public static final long INTERVAL_HOUR = 1000 * 60 * 60;

	private final Context context;

	private final long interval;

	public static IntervalScheduler hour(Context context) {
		return of(context, INTERVAL_HOUR);
	}

	public void schedule(Class<?> target) {
		Intent intent = new Intent(context, target);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_MUTABLE);
		// The first trigger is due immediately. ELAPSED_REALTIME alarms do not wake a sleeping
		// device. An identical intent with request code 0 yields the same PendingIntent, so each
		// call replaces the previous alarm.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), interval, pendingIntent);
	}

}
