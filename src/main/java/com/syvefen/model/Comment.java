/*
 * Data holder for one comment: its id, text, creation time and author.
 */
package com.syvefen.model;

public class Comment {
	public String id;
	public String text;
	public long created_time;
	public User from;
}
