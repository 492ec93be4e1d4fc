package com.syvefen.view;

import com.syvefen.model.Location;

/**
 * Pairs a picture's URL with a Location; nothing here fills or checks either field.
 */
public class LocationTag {
    public String imageUrl;
    public Location location;
}
