/*
 * Static entry points for the notification alarm: cancelling it, and sending the start broadcast
 * with action com.syvefen.NOTIFICATION_SERVICE_START.
 */
package com.syvefen.notification;

import android.content.Context;
import android.content.Intent;

public class NotificationScheduler {

    public static void sendServiceStartBroadcast(Context c) {
        Intent serviceStart = new Intent("com.syvefen.NOTIFICATION_SERVICE_START");
        c.sendBroadcast(serviceStart);
    }

    public static void cancelAlarm(Context context) {
        NotificationBootReceiver.cancelAlarm(context);
    }


    public static void resetAlarm(Context context) {
        // Cancels first, so the broadcast that follows starts from no alarm.
        NotificationScheduler.cancelAlarm(context);
        NotificationScheduler.sendServiceStartBroadcast(context);
    }

}
