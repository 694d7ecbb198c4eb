/*
 * Checks, on Robolectric's simulated Android, how AndroidNotification schedules local
 * notifications through AlarmManager and how LocalNotificationReceiver shows them. Each test
 * schedules with addLocalNofitication, inspects the pending alarm and the intent saved inside it,
 * then delivers that intent with fire and reads the results from the shadow notification manager
 * and getLocalNotificationCount. Robolectric gives each test a fresh application, so alarms,
 * notifications and the count start empty.
 */
package com.ralrerix.lib.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.ralrerix.jieqionline.resources.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    /**
     * JUnit builds these fields for every test; the shadows expose what the real managers
     * recorded, so assertions read scheduled alarms and posted notifications directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AndroidNotification plugin = AndroidNotification.getInstance();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private final NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
    private final ShadowNotificationManager shown = shadowOf(notificationManager);

    /**
     * Recovers the intent the alarm's PendingIntent was built from, which carries the id and
     * message extras the receiver later reads.
     */
    private static Intent intentOf(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /**
     * Sending only queues the broadcast; idling the main looper runs the receiver, so assertions
     * after fire see the notification and the updated count.
     */
    private static void fire(ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void schedulesAnAlarmThatTheSameIdReplaces() {
        long now = System.currentTimeMillis();
        plugin.addLocalNofitication(app, "Your move", 90, 7);
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Arguments are message, delay in minutes, then id. A 90-minute delay puts the trigger
        // about 5,400,000 ms after now, which is 90.0 minutes; rounding absorbs the few
        // milliseconds spent between reading now and scheduling.
        assertEquals(90, Math.round((alarm.getTriggerAtMs() - now) / 60000.0));
        Intent intent = intentOf(alarm);
        assertEquals(LocalNotificationReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals(7, intent.getIntExtra("notification_id", 0));
        assertEquals("Your move", intent.getStringExtra("notification_message"));

        // The same id 7 with a new message must replace the alarm rather than add one, and the
        // stored message must be the new one.
        plugin.addLocalNofitication(app, "Still your move", 90, 7);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("Still your move", intentOf(alarms.peekNextScheduledAlarm()).getStringExtra("notification_message"));

        // A different id, 8, adds a second alarm.
        plugin.addLocalNofitication(app, "Daily bonus", 30, 8);
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void firingTheAlarmShowsTheNotification() throws Exception {
        plugin.addLocalNofitication(app, "Your move", 90, 7);
        fire(alarms.peekNextScheduledAlarm());

        assertEquals(1, shown.size());
        Notification notification = shown.getAllNotifications().get(0);
        String label = app.getString(R.string.app_name);
        assertEquals(label, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your move", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.notification_icon, notification.getSmallIcon().getResId());
        // The channel id is the package name plus _c1, and the channel's name must match the app
        // label used as the title.
        NotificationChannel channel = notificationManager.getNotificationChannel(app.getPackageName() + "_c1");
        assertEquals(channel.getId(), notification.getChannelId());
        assertEquals(label, channel.getName().toString());
        // A tap must open UnityPlayerActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, plugin.getLocalNotificationCount(app));
    }

    @Test
    public void countsEachNotificationShownUnderOneId() throws Exception {
        assertEquals(0, plugin.getLocalNotificationCount(app));
        plugin.addLocalNofitication(app, "Your move", 90, 7);
        plugin.addLocalNofitication(app, "Daily bonus", 30, 8);
        // Fires the alarms for ids 7 and 8; the count reaches 2 while the manager holds one
        // notification, so the later one replaces the earlier one in a single slot.
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            fire(alarm);
        }
        assertEquals(2, plugin.getLocalNotificationCount(app));
        assertEquals(1, shown.size());
    }

    @Test
    public void aBroadcastWithoutExtrasShowsAndCountsNothing() {
        // An explicit broadcast with no id or message extras must be ignored entirely.
        app.sendBroadcast(new Intent(app, LocalNotificationReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shown.size());
        assertEquals(0, plugin.getLocalNotificationCount(app));
    }
}
