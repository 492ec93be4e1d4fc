/*
 * Holds a tag's name and how many media items carry it.
 */
package com.syvefen.model;

public class Tag {

	public long media_count;
	public String name;

	public Tag(String name) {
		this.name = name;
	}
}
