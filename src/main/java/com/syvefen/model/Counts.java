/*
 * Holds a user's media, follows and followed-by counts.
 */
package com.syvefen.model;

public class Counts {
	public int media;
	public int follows;
	public int followed_by;
}
