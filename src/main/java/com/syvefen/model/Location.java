package com.syvefen.model;

/**
 * This class holds the optional location info of a post
 * 这个类包含一个帖子可选的 location 信息
 *
 */
public class Location {
	public String id;
	public String name;

	/**
	 * Primitives default to 0.0, so an unset position reads the same as a real zero.
	 */
	public double latitude;
	public double longitude;
	public float distance;
}
