/*
 * Background service that, when notifications are enabled, fetches the inbox and keeps only items
 * newer than the last check. It groups them by type and posts one system notification per type,
 * using the newest item's avatar. onStartCommand builds the shared notificationBuilder and starts
 * the fetch with itself as listener. onSuccess filters and groups the items, and each group's
 * avatar callback fills the builder and posts. The last-check time in AccountStore carries state
 * between runs.
 */
package com.syvefen.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syvefen.activity.ReceiverActivity;
import com.syvefen.free.R;
import com.syvefen.notification.activity.ActivityNotification;
import com.syvefen.util.AccountStore;
import com.syvefen.util.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationService extends Service implements NotificationListener {

    private static final String logTag = NotificationService.class.getSimpleName();
    /**
     * Assigned only in onStartCommand, so it is null before the first start.
     */
    NotificationCompat.Builder notificationBuilder;

    public NotificationService() {
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Works as a started service only; binding returns null.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        boolean enabled = Preferences.areNotificationsEnabled(getApplicationContext());

        if (!enabled) {
            this.stopSelf();
            // 0 is START_STICKY_COMPATIBILITY; the service stops without fetching.
            return 0;
        } else {

            // Rebuilt on every start and shared by all per-type avatar callbacks, so each callback
            // sets every value that it shows, the count too.
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.ic_notification)
                    .setAutoCancel(true);

            Log.d(logTag, "notification service started");

            NotificationFetcher fetcher = new NotificationFetcher(getApplicationContext());
            fetcher.fetch(this);
            // The fetch result arrives later on the main thread through onSuccess or onFailure.
            return super.onStartCommand(intent, flags, startId);

        }
    }

    /**
     * The list is never empty, because groupByType creates a list only when adding an item. Its
     * first entry is the newest, since the parser sorts newest first and grouping keeps that
     * order.
     */
    private void loadAvatarAndNotify(final List<ActivityNotification> list) {

        // Nothing is posted unless the avatar loads, because only onResourceReady builds and
        // posts.
        Glide.with(getApplicationContext()).load(list.get(0).getAvatarUrl()).asBitmap().centerCrop().into(
                new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                        notificationBuilder.setLargeIcon(resource);

                        String text = list.get(0).getContent().toString();

                        Intent i = new Intent(getApplicationContext(), ReceiverActivity.class);
                        i.setAction(Intent.ACTION_VIEW);

                        // Several items of one type, for example 3 likes, give a count of 3, a
                        // plural title and a tap that opens the generic activity URI. A single
                        // item opens its own link instead.
                        if (list.size() > 1) {
                            text = text.concat("...");
                            notificationBuilder.setNumber(list.size());
                            i.setData(Uri.parse("https://activity"));
                            notificationBuilder.setContentTitle(getApplicationContext().getResources().getQuantityString(R.plurals.notification_new_activities, list.size(), list.size()));
                        } else {
                            notificationBuilder.setNumber(0);
                            i.setData(Uri.parse(list.get(0).getLink()));
                            notificationBuilder.setContentTitle(getApplicationContext().getString(R.string.instagram));
                        }

                        notificationBuilder.setContentText(text);
                        // One request code per type: two kinds with the same link keep both taps.
                        PendingIntent pending = PendingIntent.getActivity(
                                getApplicationContext(), list.get(0).getType(), i, PendingIntent.FLAG_CANCEL_CURRENT);
                        notificationBuilder.setContentIntent(pending);


                        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
                        for (ActivityNotification n : list) {
                            style.addLine(n.getContent());
                        }
                        notificationBuilder.setStyle(style);
                        NotificationManager n = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        // The type is the notification id, so a later run replaces the earlier
                        // notification of the same type instead of adding one.
                        n.notify(list.get(0).getType(), notificationBuilder.build());
                    }
                }
        );
    }

    private List<ActivityNotification> filterNewNotifications(List<ActivityNotification> notifications) {

        long last = AccountStore.getLastNotificationTime(getApplicationContext());
        List<ActivityNotification> result = new ArrayList<ActivityNotification>();
        // A stored 0 means no earlier check: the current time is saved and nothing is returned, so
        // items already in the inbox at the first run are not shown.
        if (last == 0) {
            AccountStore.setLastNotificationTime(getApplicationContext(), (int) (System.currentTimeMillis() / 1000));
        } else {
            for (ActivityNotification n : notifications) {
                // Only strictly newer items pass: with last at 1000, an item stamped 1005 is kept
                // and one stamped 1000 is not.
                if (n.getTimestamp() > last) {
                    result.add(n);
                }
            }
            // The saved time is the end of this check, in seconds since the epoch, truncated to
            // int.
            AccountStore.setLastNotificationTime(getApplicationContext(), (int) (System.currentTimeMillis() / 1000));
        }
        return result;
    }

    private HashMap<Integer, List<ActivityNotification>> groupByType(List<ActivityNotification> notifications) {
        // HashMap iteration order is unspecified, so the groups are posted in no set order.
        HashMap<Integer, List<ActivityNotification>> map = new HashMap<Integer, List<ActivityNotification>>();

        for (ActivityNotification n : notifications) {
            int type = n.getType();
            if (!map.containsKey(type)) {
                List<ActivityNotification> list = new ArrayList<ActivityNotification>();
                map.put(type, list);
            }

            List<ActivityNotification> list = map.get(type);
            list.add(n);
            map.put(type, list);
        }

        return map;
    }


    @Override
    public void onSuccess(List<ActivityNotification> notifications) {
        List<ActivityNotification> result = filterNewNotifications(notifications);

        // Logs the count before filtering.
        Log.d(logTag, "notification count: " + notifications.size());
        HashMap<Integer, List<ActivityNotification>> notifsToPut = groupByType(result);


        for (Map.Entry<Integer, List<ActivityNotification>> entry : notifsToPut.entrySet()) {
            // Each load completes asynchronously, after the stopSelf below has been called.
            loadAvatarAndNotify(entry.getValue());
        }

        this.stopSelf();
    }

    @Override
    public void onFailure() {
        this.stopSelf();
    }
}
