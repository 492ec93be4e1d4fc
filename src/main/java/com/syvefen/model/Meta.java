package com.syvefen.model;

/**
 * This class holds meta information
 * 该类包含元信息
 *
 */
public class Meta {
	/**
	 * code defaults to 0. Both message fields stay null until set.
	 */
	public int code;
	public String error_type;
	public String error_message;
}
