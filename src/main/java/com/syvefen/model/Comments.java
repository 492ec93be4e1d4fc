package com.syvefen.model;

import java.util.List;

/**
 * This class holds all comments of a post together with their count
 * 该类包含一个帖子的所有评论及其数量
 *
 */
public class Comments {
	/**
	 * Nothing here keeps count equal to data.size(), e.g. count 40 with 8 entries.
	 */
	public int count;
	public List<Comment> data;
}
