/*
 * Holds the incoming and outgoing relationship status strings and whether the target user is
 * private. The outgoing status can be mapped to the Status enum.
 */
package com.syvefen.model;

public class Relationship {

    public enum Status {
        FOLLOWS(Relationship.FOLLOWS),
        NONE(Relationship.NONE),
        REQUESTED(Relationship.REQUESTED);

        public String key;

        Status(String key) {
            this.key = key;
        }
    }

    public static final String ACTION_FOLLOW = "follow";
	public static final String ACTION_UNFOLLOW = "unfollow";
	private static final String FOLLOWS = "follows";
	private static final String NONE = "none";
	private static final String REQUESTED = "requested";

	public boolean target_user_is_private;
	public String incoming_status;
	public String outgoing_status;

	/**
	 * Compares each key ignoring case, so "Follows" maps to FOLLOWS. It returns null for a null
	 * name or for a name that matches no key.
	 */
	public static Status fromString(String name) {
		if(name == null) {
			return null;
		}
		for(Status status : Status.values()){
			if(name.equalsIgnoreCase(status.key)){
				return status;
			}
		}
		return null;
	}

	public Status getStatus() {
		return fromString(outgoing_status);
	}

	/**
	 * Unlike getStatus, these compare exactly and case-sensitively, and outgoing_status must not
	 * be null.
	 */
	public boolean isFollowing() {
		return outgoing_status.equals(FOLLOWS);
	}

	public boolean isRequested() {
		return outgoing_status.equals(REQUESTED);
	}
}
