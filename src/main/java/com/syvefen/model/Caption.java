/*
 * Plain data holder for the text of a media caption.
 */
package com.syvefen.model;

public class Caption {
	public String text;
}
