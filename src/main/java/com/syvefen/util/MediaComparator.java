/*
 * Orders media newest first: comparing media2's created_time with media1's reverses the natural
 * ascending order.
 */
package com.syvefen.util;

import com.syvefen.model.Media;

import java.util.Comparator;

public class MediaComparator implements Comparator<Media> {

    @Override
    public int compare(Media media1, Media media2) {
        return Long.valueOf(media2.created_time).compareTo(Long.valueOf(media1.created_time));
    }
}
