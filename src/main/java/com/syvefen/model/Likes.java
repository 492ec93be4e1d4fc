package com.syvefen.model;

/**
 * This class holds the amount of likes of a post
 * 这个类包含一个帖子赞的数量
 *
 */
public class Likes {
	/**
	 * count defaults to 0 when never set.
	 */
	public int count;
}
