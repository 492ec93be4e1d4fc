/*
 * Links a user to an x,y position within a photo.
 */
package com.syvefen.model;

public class UserInPhoto {
	public Position position;
	public User user;

	public class Position {
		public double x;
		public double y;
	}
}
