/*
 * Groups the standard, low and thumbnail resolution versions of one video.
 */
package com.syvefen.model;

public class Videos {
    public Video standard_resolution;
    public Video low_resolution;
    public Video thumbnail;
}
