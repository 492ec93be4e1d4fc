/*
 * Holds one parsed inbox entry: its time, link, numeric type, HTML content and avatar URL, which
 * NotificationParser fills through the setters.
 */
package com.syvefen.notification.activity;

import android.text.Html;
import android.text.Spanned;

public class ActivityNotification {

    private long timestamp;
    private String link;
    /**
     * Stays -1 until setType runs; the parser assigns 0 to 3.
     */
    private int type = -1;
    private String contentHtml;
    private String avatarUrl;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Spanned getContent() {
        // Parses the stored HTML anew on each call and returns styled text.
        return Html.fromHtml(contentHtml);
    }

    public void setContentHtml(String contentHtml) {
        this.contentHtml = contentHtml;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
