/*
 * Holds only the id of a media item.
 */
package com.syvefen.model;

public class MediaInfo {
    public String media_id;
}
