/*
 * Runs the notification plugin as a game would, printing what happens instead of asserting. It
 * parses the notifications system property and schedules each entry, then lists the scheduled
 * alarms from their saved intents. Finally it fires each alarm in turn and prints the notification
 * then shown along with the running count.
 */
package com.ralrerix.lib.notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The start: plays the game's part on Robolectric's Android. Surefire's default patterns skip it; run it with
 * mvn -q test -Dtest=UnityHostExample "-Dnotifications=7:90:Your move,8:30:Daily bonus"
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void play() throws Exception {
        Application game = RuntimeEnvironment.getApplication();
        AndroidNotification plugin = AndroidNotification.getInstance();
        // Entries are comma-separated id:minutes:message; with the property unset, a single entry
        // with id 1 and a 60-minute delay is used.
        for (String item : System.getProperty("notifications", "1:60:Come back and play").split(",")) {
            // The limit of 3 keeps colons inside the message, so "7:90:Your move: now" yields 7,
            // 90 and "Your move: now".
            String[] fields = item.split(":", 3);
            plugin.addLocalNofitication(game, fields[2], Integer.parseInt(fields[1]), Integer.parseInt(fields[0]));
        }

        ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
        NotificationManager notificationManager = game.getSystemService(NotificationManager.class);
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Minutes are rounded from the remaining milliseconds, so 5,399,990 ms prints as 90.
            System.out.printf("scheduled alarm %d: \"%s\" in %d minutes%n", intent.getIntExtra("notification_id", 0),
                    intent.getStringExtra("notification_message"),
                    Math.round((alarm.getTriggerAtMs() - System.currentTimeMillis()) / 60000.0));
        }
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarm.operation.send();
            // Idling runs the receiver before the result is read.
            shadowOf(Looper.getMainLooper()).idle();
            // Reads the notification posted under id 1, the slot this run expects every fired
            // alarm to use.
            Notification shown = shadowOf(notificationManager).getNotification(1);
            // Resolves the small icon's resource id to its type name, printed as whether it is a
            // drawable.
            String icon = game.getResources().getResourceTypeName(shown.getSmallIcon().getResId());
            System.out.printf("shown: title \"%s\", text \"%s\", channel %s, small icon a drawable: %b; count %d%n",
                    shown.extras.getCharSequence(Notification.EXTRA_TITLE),
                    shown.extras.getCharSequence(Notification.EXTRA_TEXT), shown.getChannelId(),
                    icon.equals("drawable"), plugin.getLocalNotificationCount(game));
        }
    }
}
