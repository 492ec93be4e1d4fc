/*
 * Exercises the notification chain: a boot broadcast schedules a repeating alarm, the alarm starts
 * NotificationService through its start receiver, and the service posts notifications for inbox
 * news newer than the stored last-check time. The tests read the same inbox over HTTP with the
 * account's cookie, group its items by kind with newsSince, and derive the expected notifications
 * from it. Notification ids are the indexes into KINDS. A tap is followed through ReceiverActivity
 * to the screen it opens. Other cases cover the first check, notifications switched off, a failed
 * fetch, and the count shown after a kind with several items.
 */
package com.syvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import com.syvefen.activity.MediumDetailActivity;
import com.syvefen.activity.ProfileActivity;
import com.syvefen.activity.ReceiverActivity;
import com.syvefen.fragment.ActivityTabsFragment;
import com.syvefen.free.R;
import com.syvefen.model.Account;
import com.syvefen.notification.NotificationService;
import com.syvefen.notification.NotificationServiceStartReceiver;
import com.syvefen.util.AccountStore;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** J14: boot → alarm → NotificationService → one notification per kind of new news → a tap opens it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * The position in this array is the kind number: it is the key in newsSince's map and the id
     * of the notification expected for that kind.
     */
    private static final String[] KINDS = {"like-activity", "mention-activity", "follow-activity", "comment-activity"};

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager is used to count and fetch posted notifications by id.
     */
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void newNewsSinceTheLastCheckShowsOneNotificationPerKindAndATapOpensIt() throws Exception {
        Account account = Host.signIn(context, "tester", true);
        // The last check was just before the newest like.
        Map<Integer, List<Element>> inbox = newsSince(account, 0);
        // One second before the first like in page order, so that like passes the strict "newer
        // than" test; a timestamp of 1000 gives last = 999.
        long last = time(inbox.get(0).get(0)) - 1;
        inbox = newsSince(account, last);
        // The service compares items against this stored time.
        AccountStore.setLastNotificationTime(context, last);

        // After a boot the repeating alarm is set; it starts the service.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.waitFor(() -> true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 15 minutes, written in milliseconds: 900000.
        assertEquals(15 * 60000L, alarm.getIntervalMs());
        assertEquals(NotificationServiceStartReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // In seconds, like the page timestamps; a check that completes must store a time at least
        // this large.
        long before = System.currentTimeMillis() / 1000;
        alarm.operation.send();
        Host.waitFor(() -> true);
        Intent start = shadowOf(context).getNextStartedService();
        assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
        // Flags 0 and start id 1 for a single start of the service.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);
        // Copied to an effectively final local so the lambda can use it.
        int kinds = inbox.size();
        Host.waitFor(() -> shadowOf(notifications).size() == kinds);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(AccountStore.getLastNotificationTime(context) >= before);

        // Each notification, tapped, opens its item's screen, or for several the news on the "you" tab.
        Intent news = null;
        for (Map.Entry<Integer, List<Element>> kind : inbox.entrySet()) {
            List<Element> items = kind.getValue();
            // The notification for a kind is looked up by that kind's index.
            Notification n = shadowOf(notifications).getNotification(kind.getKey());
            String text = items.get(0).select("div.content-wrapper").text();
            assertNotNull(n.getLargeIcon());
            Intent opened = tap(n);
            // For a single item, the notification's title is the app string, its text is the
            // item's content, it shows no number, and a tap opens the medium or the profile
            // depending on the thumbnail link.
            if (items.size() == 1) {
                assertEquals(context.getString(R.string.instagram), n.extras.getString(Notification.EXTRA_TITLE));
                assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
                assertEquals(0, n.number);
                String link = items.get(0).select("a.thumbnail").attr("href");
                assertEquals(link.startsWith("instagram://media") ? MediumDetailActivity.class.getName() : ProfileActivity.class.getName(),
                        opened.getComponent().getClassName());
            } else {
                // For several items, the title is the plural string for the count, the text is the
                // newest item's content followed by "...", and number is the count.
                assertEquals(context.getResources().getQuantityString(R.plurals.notification_new_activities, items.size(), items.size()),
                        n.extras.getString(Notification.EXTRA_TITLE));
                assertEquals(text + "...", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
                assertEquals(items.size(), n.number);
                assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
                // Kept so the main screen can be opened with the intent of a multi-item
                // notification.
                news = opened;
            }
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, news).setup();
        MainActivity main = controller.get();
        Host.waitFor(() -> main.getFragmentManager().findFragmentByTag("frag") instanceof ActivityTabsFragment);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // Item 1 is the tab with the account's own news.
        Host.waitFor(() -> pager.getCurrentItem() == 1);
        controller.pause().stop().destroy();
        service.destroy();
    }

    @Test
    public void theFirstCheckAFailedFetchAndNotificationsOffPostNothing() throws Exception {
        Host.signIn(context, "tester", true);
        long before = System.currentTimeMillis() / 1000;

        // The first check only records its time, though the inbox holds news.
        ServiceController<NotificationService> first = check();
        // Before any time was stored, the check records the current time and posts nothing.
        assertTrue(AccountStore.getLastNotificationTime(context) >= before);

        // With notifications off the service stops without a fetch.
        AccountStore.setLastNotificationTime(context, 1);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.pref_notifications_key), false).commit();
        ServiceController<NotificationService> off = check();
        assertEquals(1, AccountStore.getLastNotificationTime(context));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.pref_notifications_key), true).commit();

        // A fetch that fails on the network keeps the time of the last check. The request times out
        // in the JDK's cookie handler, which OkHttp asks before it sends.
        CookieHandler network = CookieHandler.getDefault();
        // Every cookie lookup now throws a timeout, so the service's request fails before anything
        // is sent.
        CookieHandler.setDefault(new CookieHandler() {
            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) throws IOException {
                throw new SocketTimeoutException("no answer");
            }

            @Override
            public void put(URI uri, Map<String, List<String>> headers) {
            }
        });
        ServiceController<NotificationService> failed;
        try {
            failed = check();
        } finally {
            // Restored in finally, so the default handler comes back even if the check throws.
            CookieHandler.setDefault(network);
        }
        assertEquals(1, AccountStore.getLastNotificationTime(context));

        // None of them posted a notification (a wrong one would have loaded its avatar meanwhile).
        long settled = System.currentTimeMillis() + 500;
        Host.waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(0, shadowOf(notifications).size());
        first.destroy();
        off.destroy();
        failed.destroy();
    }

    @Test
    public void aSingleItemAfterSeveralOfAnotherKindShowsNoCount() throws Exception {
        Account account = Host.signIn(context, "tester", true);
        // The last check was just before the newest comment, after the newest mentions.
        long last = time(newsSince(account, 0).get(3).get(0)) - 1;
        Map<Integer, List<Element>> inbox = newsSince(account, last);
        // The new items must be one comment and several mentions for this case to hold.
        assertEquals(1, inbox.get(3).size());
        assertTrue(inbox.get(1).size() > 1);
        AccountStore.setLastNotificationTime(context, last);

        ServiceController<NotificationService> service = check();
        Host.waitFor(() -> shadowOf(notifications).size() == inbox.size());
        // The mentions notification shows its count, and the single comment that follows it shows
        // 0, so no count carries over from one kind to the next.
        assertEquals(inbox.get(1).size(), shadowOf(notifications).getNotification(1).number);
        assertEquals(0, shadowOf(notifications).getNotification(3).number);
        service.destroy();
    }

    /** Runs one start of the service, as the alarm's receiver asks, until it stops itself. */
    static ServiceController<NotificationService> check() {
        Application context = RuntimeEnvironment.getApplication();
        // The receiver is called directly with an empty intent; the service start it requests is
        // read from the application's shadow.
        new NotificationServiceStartReceiver().onReceive(context, new Intent());
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, shadowOf(context).getNextStartedService())
                .create().startCommand(0, 1);
        // Waits until the service calls stopSelf, which marks the end of one check.
        Host.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        return service;
    }

    /** Taps the notification: its target, ReceiverActivity, starts and answers the screen that it opens. */
    private Intent tap(Notification n) throws Exception {
        // Sending the content intent records the start of its activity on the application.
        n.contentIntent.send();
        Intent target = shadowOf(context).getNextStartedActivity();
        assertEquals(ReceiverActivity.class.getName(), target.getComponent().getClassName());
        ReceiverActivity receiver = Robolectric.buildActivity(ReceiverActivity.class, target).setup().get();
        Intent[] started = new Intent[1];
        // ReceiverActivity must start the final screen and then finish, as the next assert checks.
        Host.waitFor(() -> (started[0] = shadowOf(receiver).getNextStartedActivity()) != null);
        assertTrue(receiver.isFinishing());
        return started[0];
    }

    /** The inbox's items newer than the given time, by kind, newest first. */
    private static Map<Integer, List<Element>> newsSince(Account account, long since) throws IOException {
        Map<Integer, List<Element>> inbox = new LinkedHashMap<>();
        // An item that has the classes of several kinds is added to the list of each of them.
        for (Element item : Jsoup.parse(inbox(account)).select("li")) {
            for (int kind = 0; kind < KINDS.length; kind++) {
                // Strictly newer: an item stamped exactly at since is left out.
                if (item.hasClass(KINDS[kind]) && time(item) > since) {
                    // LinkedHashMap keeps kinds in the order they are first seen, and the list for
                    // a kind is created on its first item.
                    inbox.computeIfAbsent(kind, k -> new ArrayList<>()).add(item);
                }
            }
        }
        return inbox;
    }

    private static long time(Element item) {
        // A missing data-timestamp attribute gives an empty string, and parseLong then throws
        // NumberFormatException.
        return Long.parseLong(item.select("p.timestamp").attr("data-timestamp"));
    }

    /** The news inbox as the web session sees it. */
    private static String inbox(Account account) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(Host.base() + "/api/v1/news/inbox/").openConnection();
        // The stored cookie string is sent unchanged as the Cookie header, which is how the
        // request carries the web session.
        connection.setRequestProperty("Cookie", account.cookie);
        try (InputStream in = connection.getInputStream()) {
            // Reads the whole body and decodes it as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
