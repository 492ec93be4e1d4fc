/*
 * Groups the thumbnail, low and standard resolution versions of one image.
 */
package com.syvefen.model;

public class Images {
	public Image thumbnail;
	public Image low_resolution;
	public Image standard_resolution;
}
