/*
 * Turns the inbox page into notification objects. Each list item with one of four activity classes
 * is read into an ActivityNotification, and the list is returned sorted newest first. The parser
 * depends on the page layout: a missing element or a non-numeric timestamp throws instead of
 * skipping the item.
 */
package com.syvefen.notification.activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class NotificationParser {

    public static List<ActivityNotification> parseInbox(Document document) {
        List<ActivityNotification> list = new ArrayList<ActivityNotification>();
        // Items come in document order; the sort below reorders them.
        for (Element activityHolder : document.select("li.like-activity, li.mention-activity, li.follow-activity, li.comment-activity")) {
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
                // The arguments are swapped: with lhs 100 and rhs 200 the result is positive, so
                // 200 sorts first.
                return Long.valueOf(rhs.getTimestamp()).compareTo(Long.valueOf(lhs.getTimestamp()));
            }
        };

        Collections.sort(list, comparator);
    }

    private static void fillNotification(Element item, ActivityNotification notification) {
        // first() yields null when nothing matches, and the setter calls below then throw a
        // NullPointerException.
        Element anchorTag = item.select("a.thumbnail").first();
        Element timeTag = item.select("p.timestamp").first();
        Element contentTag = item.select("div.content-wrapper").first();
        Element imageTag = item.select("img").first();
        validateLink(contentTag);
        notification.setType(typeOf(item));
        notification.setLink(anchorTag.attr("href"));
        // Long.valueOf throws NumberFormatException when the data-timestamp value is not a number.
        notification.setTimestamp(Long.valueOf(timeTag.attr("data-timestamp")));
        notification.setContentHtml(contentTag.html());
        notification.setAvatarUrl(imageTag.attr("src"));
    }

    private static int typeOf(Element item) {
        // The classes are checked in this order, so an item with several of them gets the first
        // match; like plus comment gives 0.
        if (item.hasClass("like-activity")) {
            return 0;
        }
        if (item.hasClass("mention-activity")) {
            return 1;
        }
        if (item.hasClass("follow-activity")) {
            return 2;
        }
        if (item.hasClass("comment-activity")) {
            return 3;
        }
        throw new IllegalArgumentException("Notification type not found");
    }

    private static void validateLink(Element contentTag) {
        // Reads the link's href; the value is not used.
        contentTag.select("a").attr("href");
    }
}
