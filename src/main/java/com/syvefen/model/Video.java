/*
 * Holds one video rendition's URL and its width and height.
 */
package com.syvefen.model;

public class Video {
    public int height;
    public String url;
    public int width;
}
