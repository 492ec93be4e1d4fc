/*
 * Each has-method reports whether its cursor field is neither null nor zero-length. A null or
 * zero-length value therefore means there is no further page for that cursor.
 */
package com.syvefen.model;

import org.apache.commons.lang3.StringUtils;

/**
 * This class holds pagination information
 * 这个类包含分页信息
 *
 */
public class Pagination {
	public String next_max_id;
	public String next_max_like_id;
	public String next_cursor;

	public boolean hasNextId() {
		return !StringUtils.isEmpty(next_max_id);
	}

	public boolean hasNextLikeId() {
		return !StringUtils.isEmpty(next_max_like_id);
	}

	public boolean hasNextCursor() {
		return !StringUtils.isEmpty(next_cursor);
	}
}
