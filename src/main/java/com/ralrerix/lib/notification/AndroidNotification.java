/*
 * Schedules one-shot local notifications through the alarm service and reads back how many have
 * been delivered. addLocalNofitication packs the message and id into a broadcast aimed at
 * LocalNotificationReceiver, and that receiver posts the notification and increments a counter in
 * shared preferences, which getLocalNotificationCount returns.
 */
package com.ralrerix.lib.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.Calendar;

public class AndroidNotification {
	private AndroidNotification() {}

	/**
	 * Creates the single shared instance on the first call and returns that same object
	 * afterwards.
	 */
	public static AndroidNotification getInstance () {
		if (instance == null) 
			instance = new AndroidNotification ();
		return instance;
	}
	private static AndroidNotification instance = null;
	
	public void addLocalNofitication(Context ctx, String message, int minutes, int alarmID)
	{
		// Set time
    	Calendar calendar = Calendar.getInstance();
        // minutes is a delay from now; for example, 90 schedules the alarm an hour
        // and a half ahead.
        calendar.add(Calendar.MINUTE, minutes);
    	
    	// Init notification manager
    	Intent intent = new Intent(ctx, LocalNotificationReceiver.class);

        intent.putExtra("notification_id",alarmID);
        intent.putExtra("notification_message",message);

        // The alarm id doubles as the request code, so scheduling again with the same id replaces
        // the earlier alarm, while different ids live side by side.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, alarmID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

			// Cancelling the old PendingIntent and building a fresh one drops the stale token
			// before the new alarm is set.
			pendingIntent.cancel();
			pendingIntent = PendingIntent.getBroadcast(ctx, alarmID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}
	
	public static final String PrefLocalNotifCount = "lnoti_count";
    public Handler settingsActivityHandler;
	/**
	 * Returns 0 until the receiver has written the counter into this same preferences file.
	 */
	public int getLocalNotificationCount(Context ctx) {
		final SharedPreferences prefs = ctx.getSharedPreferences(
	            "com.google.android.gcm",
	            Context.MODE_PRIVATE);
		
	    return prefs.getInt(PrefLocalNotifCount, 0);
	}
}
