package com.syvefen.view;

import com.syvefen.model.Location;

/**
 * Pairs a display name with a Location; nothing here fills or checks either field.
 */
public class LocationTag {
    public String name;
    public Location location;
}
