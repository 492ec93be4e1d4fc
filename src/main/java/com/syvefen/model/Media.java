package com.syvefen.model;

import android.text.TextUtils;

/**
 * This class holds all media information
 * 这个类包含所有媒体信息
 *
 */
public class Media {
	/**
	 * Matched case-sensitively by isVideo, so "Video" does not count.
	 */
	public static final String VIDEO = "video";

	public String id;
	public String type;
	public String link;
	public Images images;
	public Videos videos;
	public User user;
	public Caption caption;
	public Location location;
	public Likes likes;
	public Comments comments;
	public boolean user_has_liked;
	public long created_time;
	public UserInPhoto[] users_in_photo;

	/**
	 * This method checks if an instance of {@link Media} is a video.
	 * 这个方法检查 {@link Media} 的一个实例是否是一个视频。
	 *
	 * @return true if a media is a video
	 *               如果媒体是视频，则返回 true
	 */
	public boolean isVideo() {
		// Requires type to be non-null.
		return type.equals(VIDEO);
	}

	/**
	 * This method checks if an instance of {@link Media} has a location with a name
	 * 这个方法检查 {@link Media} 的一个实例是否有一个带有名称的位置
	 *
	 * @return true if a media has a location with name
	 *               如果媒体有一个带有名称的位置，则返回 true
	 */
	public boolean hasLocationWithName() {
		// False when location is null and also when the name is null or empty.
		return location != null && !TextUtils.isEmpty(location.name) ? true : false;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The getClass check means a subclass instance never equals a Media.
		if (o == null || getClass() != o.getClass()) return false;

		Media media = (Media) o;

		// Identity is id alone. id must be non-null before use in equals, hashCode or hashed
		// collections.
		return id.equals(media.id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
