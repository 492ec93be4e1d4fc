package com.syvefen.model;

/**
 * This class holds an image with height, width and URL
 * 该类包含带有高度、宽度和 URL 的图片
 *
 */
public class Image {
	/**
	 * height and width default to 0. url stays null until set.
	 */
	public int height;
	public int width;
	public String url;
}
