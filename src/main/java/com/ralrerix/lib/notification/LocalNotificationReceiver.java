/*
 * Handles the alarm broadcast by posting a notification and recording that it was delivered. It
 * reads the message and id from the intent extras and uses the app label as the title. On API 26
 * and later it registers a channel, adds a tap action that opens UnityPlayerActivity, and then
 * increments the preferences counter that AndroidNotification reports. Any exception, such as
 * missing extras, is swallowed, so a failed delivery shows nothing and leaves the count unchanged.
 */
package com.ralrerix.lib.notification;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.UnityPlayerActivity;

public class LocalNotificationReceiver extends BroadcastReceiver {
    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            Bundle bundle = intent.getExtras();
            String message = bundle.getString("notification_message");

            String packageName = context.getPackageName();
            // The channel id comes from the package, so "com.example.app" gives
            // "com.example.app_c1", and every notification shares that one channel.
            String channelId = packageName + "_c1";

            // Falls back to 1 when the broadcast carries no id; the id then becomes the request
            // code of the tap PendingIntent.
            int notifyId = 1;
            if(bundle.containsKey("notification_id")) {
                notifyId = bundle.getInt("notification_id");
            }

            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            } catch(final PackageManager.NameNotFoundException e) {}

            // If the app's own info cannot be read, "ralrerix" is used. The title also names the
            // channel.
            final String title = (String) ((applicationInfo != null) ? packageManager.getApplicationLabel(applicationInfo) : "ralrerix");

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // Registering a channel id that already exists does not add a second channel, so
                // repeated broadcasts are harmless here.
                NotificationChannel channel = new NotificationChannel(channelId, title, importance);
                channel.setDescription(title);

                channel.enableLights(true);
                channel.enableVibration(true);
                mNotificationManager.createNotificationChannel(channel);
            }

            Intent mainIntent = new Intent(context, UnityPlayerActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, mainIntent, 0);

            Resources res = context.getResources();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,channelId);

            builder.setAutoCancel(true)

                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(res.getIdentifier("notification_icon","drawable",context.getPackageName()))
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent);

            // Because the notification id is fixed at 1, a new notification replaces one still
            // showing, whatever id the alarm used.
            mNotificationManager.notify(1,builder.build());

            final SharedPreferences prefs = context.getSharedPreferences(
                    "com.google.android.gcm",
                    Context.MODE_PRIVATE);

            // Read, add one, write back; commit() saves synchronously, so the new count is stored
            // before onReceive returns.
            int lnCount = prefs.getInt(AndroidNotification.PrefLocalNotifCount, 0) + 1;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(AndroidNotification.PrefLocalNotifCount, lnCount);
            editor.commit();


        }
        catch (Exception e){

        }
    }
}
