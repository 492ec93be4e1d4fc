package com.syvefen.view;

import com.syvefen.model.Location;

/**
 *	Container for a location with its associated image.
 */
public class LocationWithImage {
	/**
	 * Nothing sets or checks these here, so either may be null.
	 */
	public String imageUrl;
	public Location location;

}
