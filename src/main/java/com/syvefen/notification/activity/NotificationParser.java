package com.syvefen.notification.activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jsoup.nodes.f;
import org.jsoup.nodes.k;

public class NotificationParser {

    /**
     * Returns one item per matching list entry, newest first. The list is empty when nothing
     * matches.
     */
    public static List<ActivityNotification> parseInbox(f document) {
        List<ActivityNotification> list = new ArrayList<ActivityNotification>();
        for (k activityHolder : document.a("li.like-activity, li.mention-activity, li.follow-activity, li.comment-activity")) {
            ActivityNotification notification = new ActivityNotification();
            fillNotification(activityHolder, notification);
            list.add(notification);
        }
        sortByTimestamp(list);
        return list;
    }

    private static void sortByTimestamp(List<ActivityNotification> list) {

        // Newest first.
        Comparator<ActivityNotification> comparator = new Comparator<ActivityNotification>() {
            @Override
            public int compare(ActivityNotification lhs, ActivityNotification rhs) {
                // Comparing rhs to lhs gives descending timestamps. Long.compareTo avoids the
                // overflow that subtracting could cause.
                return Long.valueOf(rhs.getTimestamp()).compareTo(Long.valueOf(lhs.getTimestamp()));
            }
        };

        Collections.sort(list, comparator);
    }

    /**
     * Each entry must carry a data-timestamp that parses as a long. Otherwise
     * NumberFormatException ends the whole parse.
     */
    private static void fillNotification(k item, ActivityNotification notification) {
        k anchorTag = item.a("a.thumbnail").c();
        k timeTag = item.a("p.timestamp").c();
        k contentTag = item.a("div.content-wrapper").c();
        k imageTag = item.a("img").c();
        validateLink(contentTag);
        notification.setType(typeOf(item));
        notification.setLink(anchorTag.c("href"));
        notification.setTimestamp(Long.valueOf(timeTag.c("data-timestamp")));
        notification.setContentHtml(contentTag.t());
        notification.setAvatarUrl(imageTag.c("src"));
    }

    /**
     * These codes also serve as notification ids in NotificationService, so keep them distinct and
     * stable. An entry with none of the classes throws.
     */
    private static int typeOf(k item) {
        if (item.b("like-activity")) {
            return 0;
        }
        if (item.b("mention-activity")) {
            return 1;
        }
        if (item.b("follow-activity")) {
            return 2;
        }
        if (item.b("comment-activity")) {
            return 3;
        }
        throw new IllegalArgumentException("Notification type not found");
    }

    private static void validateLink(k contentTag) {
        // Reads the link's href; the value is not used.
        contentTag.a("a").a("href");
    }
}
