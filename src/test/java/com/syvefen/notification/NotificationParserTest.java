/*
 * Builds inbox list items by hand, parses them with Jsoup, and runs NotificationParser.parseInbox
 * on the document. The results come back sorted newest first. An item whose class is not one of
 * the four activity kinds is skipped. Link, avatar and text are taken from each item. A
 * non-numeric timestamp throws out of the parse instead of skipping the item.
 */
package com.syvefen.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvefen.notification.activity.ActivityNotification;
import com.syvefen.notification.activity.NotificationParser;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationParserTest {

    /**
     * The link goes on the thumbnail anchor and the image URL is built from the timestamp, so each
     * avatar URL identifies its own item.
     */
    private static String item(String kind, long time, String link) {
        return "<li class=\"" + kind + "\"><a class=\"thumbnail\" href=\"" + link + "\"></a>"
                + "<img src=\"http://127.0.0.1/img/" + time + ".png\">"
                + "<div class=\"content-wrapper\"><a href=\"instagram://user?username=anna\">anna</a> did it</div>"
                + "<p class=\"timestamp\" data-timestamp=\"" + time + "\"></p></li>";
    }

    @Test
    public void inboxItemsAreReadNewestFirstWithTheirKind() {
        String html = "<ul>" + item("like-activity", 100, "instagram://media?id=1")
                + item("follow-activity", 300, "instagram://user?username=anna")
                + "<li class=\"other\">ignored</li>"
                + item("comment-activity", 200, "instagram://media?id=2")
                + item("mention-activity", 50, "instagram://media?id=3") + "</ul>";

        List<ActivityNotification> list = NotificationParser.parseInbox(Jsoup.parse(html));

        // Five items are given and four come back: the "other" item is dropped.
        assertEquals(4, list.size());
        assertEquals(300, list.get(0).getTimestamp());
        // Sorted by timestamps 300, 200, 100 and 50, the kinds are expected to map as follow 2,
        // comment 3, like 0 and mention 1.
        assertEquals(2, list.get(0).getType());
        assertEquals(3, list.get(1).getType());
        assertEquals(0, list.get(2).getType());
        assertEquals(1, list.get(3).getType());
        assertEquals("instagram://media?id=2", list.get(1).getLink());
        assertEquals("http://127.0.0.1/img/200.png", list.get(1).getAvatarUrl());
        // The content is the wrapper's whole text: the anchor's "anna" plus " did it".
        assertTrue(list.get(1).getContent().toString().equals("anna did it"));
    }

    @Test(expected = NumberFormatException.class)
    public void badTimestampEndsTheParse() {
        // Only the timestamp is replaced, by "soon"; the NumberFormatException propagates, so no
        // partial list is returned.
        NotificationParser.parseInbox(Jsoup.parse(item("like-activity", 1, "x").replace("data-timestamp=\"1\"", "data-timestamp=\"soon\"")));
    }
}
