/*
 * Keeps accounts, access tokens, repost counters and timestamps in the app's default
 * SharedPreferences, with all accounts stored as one JSON array under "store_accounts" and the
 * current one marked by its selected flag. Every account operation reads the whole list, changes
 * it in memory and writes it back, so a list from getAccounts is a detached copy that persists
 * only through saveAccounts. getSelectedAccount also moves older storage into this scheme: a JSON
 * account under "store_current_account", or a stored account matching the legacy token, becomes
 * the selected one.
 */
package com.syvefen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.syvefen.free.R;
import com.syvefen.model.Account;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and stores access token and associated accounts
 */
public class AccountStore {

	private static SharedPreferences getPrefs(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c);
	}

	/**
	 * Prefers the token under "store_token"; only when that key is absent does it use the selected
	 * account's token, and it returns null when neither exists.
	 */
	public static String getAccessToken(Context c) {
		String token = getPrefs(c).getString("store_token", null);
		if (token == null) {
			Account a = getSelectedAccount(c);
			if (a != null)
				token = a.accessToken;
		}
		return token;
	}

	public static void setAccessToken(Context c, String token) {
		getPrefs(c).edit().putString("store_token", token).apply();
	}

	@Deprecated
	public static String getLegacyAccessToken(Context c) {
		return getPrefs(c).getString("store_access_token", null);
	}

	@Deprecated
	public static void setLegacyAccessToken(Context c, String token) {
		getPrefs(c).edit().putString("store_access_token", token).apply();
	}

	public static Account getSelectedAccount(Context c) {

		// Get selected account from accounts list
		Account account;
		// The first flagged account wins; any later flagged entries are ignored.
		for (Account a : getAccounts(c)) {
			if (a.selected) {
				return a;
			}
		}

		// Upgrading app: try to find account with the same legacy token
		String currentAccount = getPrefs(c).getString("store_current_account", null);
		if (currentAccount == null) {

			// Search account with the same legacy access token
			String legacyToken = getLegacyAccessToken(c);
			for (Account a: getAccounts(c)) {
				if (a.accessToken.equals(legacyToken)) {
					// selectAccount persists the flag, so the next call returns from the first
					// loop.
					selectAccount(c, a);
					return a;
				}
			}

			// No account with the same token found, but still a legacy token
			legacyToken = getLegacyAccessToken(c);
			if (legacyToken != null) {
				// A legacy token with no matching stored account yields an unsaved Account that
				// carries only the token.
				return new Account(legacyToken, null, null);
			} else {
				return null;
			}

		} else {
			// selectAccount matches by equals; if no stored account equals this deserialized one,
			// every flag is cleared, yet this object is still returned.
			account = new Gson().fromJson(currentAccount, Account.class);
			selectAccount(c, account);
		}
		return account;
	}

	public static void selectAccount(Context c, Account account) {
		List<Account> accounts = getAccounts(c);
		for (int i = 0; i < accounts.size(); i++) {
			// Marks each entry equal to account and clears the flag on all the others.
			accounts.get(i).selected = accounts.get(i).equals(account);
		}
		saveAccounts(c, accounts);
		// Removing the old key means later calls to getSelectedAccount no longer take the
		// "store_current_account" path.
		getPrefs(c).edit().remove("store_current_account").apply();
	}

	public static void updateAccount(Context c, Account account) {
		List<Account> accounts = getAccounts(c);
		for (int i = 0; i < accounts.size(); i++) {
			if (accounts.get(i).equals(account)) {
				// Replaces every equal entry; an account not already in the list is not added.
				accounts.set(i, account);	// replace updated account
			}
		}
		saveAccounts(c, accounts);
	}

	public static List<Account> getAccounts(Context c) {
		String json = getPrefs(c).getString("store_accounts", null);
		if (json != null) {
			// A type token is needed to read a generic list
			@SuppressWarnings("unchecked")
			Type type = new AccountListType().getType();
			// Gson needs the type token to build Account elements rather than untyped maps.
			return new Gson().fromJson(json, type);
		}
		// A missing key gives an empty list, never null.
		return new ArrayList<>();
	}

	public static void saveAccounts(Context c, List<Account> accounts) {
		getPrefs(c).edit().putString("store_accounts", new Gson().toJson(accounts)).apply();
	}

	public static void addAccount(Context c, Account account) {
		List<Account> accounts = getAccounts(c);
		// An equal account already stored keeps its old fields (updateAccount replaces them), and
		// it is selected either way.
		if (!accounts.contains(account)) {
			accounts.add(account);
		}
		saveAccounts(c, accounts);
		selectAccount(c, account);
	}

	public static void removeSelectedAccount(Context c) {
		List<Account> accounts = getAccounts(c);
		Account currentAccount = getSelectedAccount(c);
		if (currentAccount != null && accounts.contains(currentAccount)) {
			// No other account is selected afterwards.
			accounts.remove(currentAccount);
		}
		saveAccounts(c, accounts);
		// Clearing the legacy token stops getSelectedAccount from rebuilding an account out of it.
		setLegacyAccessToken(c, null);
	}

	public static long getFirstLaunchTimestamp(Context c) {
		// Returns 0 until a timestamp has been stored.
		return getPrefs(c).getLong("store_first_launch_timestamp", 0);
	}

	public static void setFirstLaunchTimestamp(Context c, long timestamp) {
		getPrefs(c).edit().putLong("store_first_launch_timestamp", timestamp).apply();
	}

	public static long getInterstitialTimestamp(Context c) {
		return getPrefs(c).getLong("store_interstitial_timestamp", 0);
	}

	public static void setInterstitialTimestamp(Context c, long timestamp) {
		getPrefs(c).edit().putLong("store_interstitial_timestamp", timestamp).apply();
	}

	public static void incrementUsedReposts(Context c) {
		int currentUses = getPrefs(c).getInt("store_used_reposts", 0);
		// commit writes synchronously, unlike the apply calls elsewhere, so the new count is saved
		// before the method returns.
		getPrefs(c).edit().putInt("store_used_reposts", currentUses + 1).commit();
	}

	public static int getRemainingReposts(Context c) {
		int freeReposts = c.getResources().getInteger(R.integer.free_reposts);
		int usedReposts = getPrefs(c).getInt("store_used_reposts", 0);
		int remaining = freeReposts - usedReposts;
		// For example, with 3 free reposts and 5 used, remaining is -2 and the result is clamped
		// to 0.
		return Math.max(0, remaining);
	}

	public static boolean hasRemainingReposts(Context c) {
		return getRemainingReposts(c) > 0;
	}

	public static boolean hasSessionCookie(Context c) {
		return hasCookie(c, "sessionid");
	}

	public static boolean hasCsrfCookie(Context c) {
		return hasCookie(c, "csrftoken");
	}

	/**
	 * Splits "a=1; b=2" on ';' and then '=', comparing trimmed names exactly. Without a selected
	 * account there is no cookie.
	 */
	private static boolean hasCookie(Context c, String key) {
		Account account = getSelectedAccount(c);
		if (account == null || account.cookie == null) return false; // no cookie found
		String[] cookies = account.cookie.split(";");
		for (String item : cookies) {
			// For "sessionid=abc; csrftoken=x" the second item trims to "csrftoken=x", so its name
			// "csrftoken" matches.
			String[] keyValue = item.trim().split("=");
			if (keyValue[0].equals(key)) return true;
		}
		return false;
	}

	public static long getLastNotificationTime(Context c) {
		return getPrefs(c).getLong("store_last_notification", 0);
	}

	public static void setLastNotificationTime(Context c, long timestamp) {
		getPrefs(c).edit().putLong("store_last_notification", timestamp).apply();
	}

}
