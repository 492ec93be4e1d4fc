package com.syvefen.model;

/**
 * A signed-in account as stored in "store_accounts": its REST token, its web session cookies and
 * its user. Accounts are equal when their access tokens are equal, so AccountStore finds and
 * replaces an account whose cookie or user has changed.
 */
public class Account {
	public String accessToken;
	public String cookie;
	public User user;
	public boolean selected;

	public Account(String accessToken, String cookie, User user) {
		this.accessToken = accessToken;
		this.cookie = cookie;
		this.user = user;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Account)) return false;
		String other = ((Account) o).accessToken;
		return accessToken == null ? other == null : accessToken.equals(other);
	}

	@Override
	public int hashCode() {
		return accessToken == null ? 0 : accessToken.hashCode();
	}
}
