package com.syvefen.model;

/**
 * This class holds the information of a user
 * 该类包含一个用户的用户信息
 *
 */
public class User {
	/**
	 * Plain holder. counts may be null, and distance defaults to 0.
	 */
	public String id;
	public String username;
	public String full_name;
	public String profile_picture;
	public String bio;
	public String website;
	public Counts counts;
	public float distance;
}
