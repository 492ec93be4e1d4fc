/*
 * Schedules a repeating wake-up alarm that broadcasts to NotificationServiceStartReceiver at the
 * interval stored in Preferences, and does nothing while notifications are disabled. Any broadcast
 * this receiver gets reschedules the alarm. cancelAlarm removes the alarm by rebuilding a matching
 * PendingIntent.
 */
package com.syvefen.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syvefen.util.Preferences;

public class NotificationBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        startRepeatingAlarm(context);
    }

    private void startRepeatingAlarm(Context ctx) {
        if (!Preferences.areNotificationsEnabled(ctx)) {
            return;
        }

        // Create an intent to start service on scheduled time.
        Intent i = new Intent(ctx.getApplicationContext(), NotificationServiceStartReceiver.class);
        // cancelAlarm matches this PendingIntent through request code 100 and the same target
        // component, and FLAG_CANCEL_CURRENT replaces any older one.
        PendingIntent operation = PendingIntent.getBroadcast(ctx.getApplicationContext(),
                100, i, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager m = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Clears an alarm already set with a matching PendingIntent, so repeated broadcasts leave
        // a single schedule.
        m.cancel(operation);

        long millis = Preferences.getNotificationIntervalMillis(ctx);
        Log.d("NotificationService", "interval:" + millis);
        // The first trigger is now, so a check runs at once, then every millis; for example 900000
        // means every 15 minutes.
        m.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), millis, operation);
    }

    public static void cancelAlarm(Context context) {
        Intent i = new Intent(context.getApplicationContext(), NotificationServiceStartReceiver.class);
        PendingIntent operation = PendingIntent.getBroadcast(context, 100, i, 0);

        AlarmManager m = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        m.cancel(operation);
    }
}
