/*
 * Persists the app's account and usage state in the default SharedPreferences through static
 * helpers. Accounts are kept as one Gson JSON array. Each change reads the whole list, edits that
 * copy and writes it back, and the current account is the entry whose selected flag is set.
 * Reading the current account also migrates the two deprecated keys: it writes the selection into
 * the list and deletes the legacy current-account entry. Other keys hold a token, two timestamps
 * and a used-repost counter, and the current account's cookie string is searched for session and
 * CSRF cookie names.
 */
package com.syvefen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvefen.R;
import com.syvefen.model.Account;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Store {

	//  Keys used for storing data.
	private static final String STORE_INTERSTITIAL_TIMESTAMP = "store_interstitial_timestamp";
	private static final String STORE_FIRST_LAUNCH_TIMESTAMP  = "store_first_launch_timestamp";
	private static final String STORE_USED_REPOSTS			  = "store_used_reposts";
	private static final String STORE_TOKEN					  = "store_token";
	private static final String STORE_ACCOUNTS				  = "store_accounts";

	@Deprecated
	private static final String STORE_CURRENT_ACCOUNT		= "store_current_account";

	@Deprecated
	private static final String STORE_ACCESS_TOKEN			= "store_access_token";

	/**
	 *	Utility method to get the application's default SharedPreferences.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getToken(Context context) {
		// Falls back to the current account's access token when no token was stored;
		// getCurrentAccount may write preferences while migrating legacy keys, so this read can
		// have side effects.
		String token =  getPreferences(context).getString(STORE_TOKEN, null);

		if ( token == null ) {
			Account account = getCurrentAccount(context);
			if ( account != null ) {
				token = account.accessToken;
			}
		}

		return token;
	}

	public static void setToken(Context context, String token) {
		getPreferences(context).edit().putString(STORE_TOKEN, token).apply();
	}

	@Deprecated
	public static String getAccessToken(Context context) {
		return getPreferences(context).getString(STORE_ACCESS_TOKEN, null);
	}

	@Deprecated
	public static void setAccessToken(Context context, String accessToken) {
		getPreferences(context).edit().putString(STORE_ACCESS_TOKEN, accessToken).apply();
	}

	/**
	 *	Removes current account and sets access token to null.
	 */
	public static void removeCurrentAccount(Context context) {

		// Remove account from accounts list.
		List<Account> accounts = getAccounts(context);
		Account account = getCurrentAccount(context);
		// Matching uses Account.equals through contains and remove; if the current account is not
		// in the list, the list is written back unchanged.
		if ( account != null && accounts.contains(account) ) {
			accounts.remove(account);
		}
		setAccounts(context, accounts);

		// Remove access token.
		setAccessToken(context, null);

	}


	//////// Multiple accounts ////////


	public static Account getCurrentAccount(Context context) {

		// A list entry with the selected flag wins; if several are flagged, the first in stored
		// order is returned.
		for ( Account account : getAccounts(context) ) {
			if ( account.selected ) {
				return account;
			}
		}

		// Only reached when no entry is flagged. A legacy serialized account, if present, is
		// deserialized, promoted through setCurrentAccount (which deletes the legacy key) and
		// returned, so that legacy value is read only once.
		String serialized = getPreferences(context).getString(STORE_CURRENT_ACCOUNT, null);
		if ( serialized == null ) {

			// If there's no stored current account,
			// look for the account with the same access token.
			String accessToken = getAccessToken(context);
			for ( Account account : getAccounts(context) ) {
				// Matching the deprecated access token promotes that entry, so later calls find it
				// by its flag instead of reaching this loop.
				if ( account.accessToken.equals(accessToken) ) {
					setCurrentAccount(context, account);
					return account;
				}
			}

			// If the account is still not found,
			// just return an account with just the access token and null id and username.
			String token = getAccessToken(context);
			if (token != null) {
				// Last resort: a placeholder account carrying only the deprecated token, not saved
				// anywhere; with neither a selection nor a token the method returns null.
				return new Account(token, null, null);
			}

		}else {
			Account current = new Gson().fromJson(serialized, Account.class);
			setCurrentAccount(context, current);
			return current;
		}

		return null;
	}

	public static void setCurrentAccount(Context context, Account account) {

		// Set selected flag.
		List<Account> accounts = getAccounts(context);
		for ( int i = 0; i < accounts.size(); i++ ) {
			// Flags are reset on every entry, so passing an account absent from the list leaves
			// nothing selected.
			accounts.get(i).selected = accounts.get(i).equals(account);
		}
		setAccounts(context, accounts);

		// Remove the legacy stored current account.
		getPreferences(context).edit().remove(STORE_CURRENT_ACCOUNT).apply();

	}

	public static void updateAccount(Context context, Account account) {
		List<Account> accounts = getAccounts(context);

		for (int i = 0; i < accounts.size(); i++) {
			// Every entry equal to the given account is replaced by it; with no match nothing
			// changes, though the list is still written back.
			if (accounts.get(i).equals(account)) {
				accounts.set(i, account);
			}
		}

		setAccounts(context, accounts);
	}

	public static List<Account> getAccounts(Context context) {
		List<Account> accounts;

		// Each call parses a fresh list, empty when the key is absent, so callers must pass edits
		// back through setAccounts to keep them.
		String serialized = getPreferences(context).getString(STORE_ACCOUNTS, null);
		if ( serialized != null ) {
			// The TypeToken keeps the ArrayList<Account> element type, which Gson needs to build
			// Account objects rather than generic maps.
			Type listType = new TypeToken<ArrayList<Account>>(){}.getType();
			accounts = new Gson().fromJson(serialized, listType);
		}else {
			accounts = new ArrayList<>();
		}

		return accounts;
	}

	public static void setAccounts(Context context, List<Account> accounts) {
		String serialized = new Gson().toJson(accounts);
		getPreferences(context).edit().putString(STORE_ACCOUNTS, serialized).apply();
	}

	public static void addAccount(Context context, Account account) {
		List<Account> accounts = getAccounts(context);
		// An account already present by equals is not replaced, so its stored fields stay; it is
		// still made current below.
		if ( !accounts.contains(account) ) {
			accounts.add(account);
		}
		setAccounts(context, accounts);
		setCurrentAccount(context, account);
	}


	//////// First launch ////////


	public static long getFirstLaunchTimestamp(Context context) {
		// Returns 0 when no first launch was recorded; the interstitial timestamp below uses the
		// same default.
		return getPreferences(context).getLong(STORE_FIRST_LAUNCH_TIMESTAMP, 0);
	}

	public static void setFirstLaunchTimestamp(Context context, long timestamp) {
		getPreferences(context).edit().putLong(STORE_FIRST_LAUNCH_TIMESTAMP, timestamp).apply();
	}


	//////// Interstitial ad ////////


	public static long getInterstitialTimestamp(Context context) {
		return getPreferences(context).getLong(STORE_INTERSTITIAL_TIMESTAMP, 0);
	}

	public static void setInterstitialTimestamp(Context context, long timestamp) {
		getPreferences(context).edit().putLong(STORE_INTERSTITIAL_TIMESTAMP, timestamp).apply();
	}


	//////// Reposts ////////


	public static void addUsedRepost(Context context) {
		int usedReposts = getPreferences(context).getInt(STORE_USED_REPOSTS, 0);
		// commit writes synchronously, unlike the apply calls elsewhere, so the new count is
		// stored before this returns.
		getPreferences(context).edit().putInt(STORE_USED_REPOSTS, ++usedReposts).commit();
	}

	public static int getFreeRepostsLeft(Context context) {
		int freeReposts = context.getResources().getInteger(R.integer.free_reposts);
		int usedReposts = getPreferences(context).getInt(STORE_USED_REPOSTS, 0);
		// Clamped at zero: with a resource value of 3 and 5 used reposts, 3 - 5 = -2 becomes 0.
		return Math.max(0, freeReposts - usedReposts);
	}

	public static boolean hasFreeReposts(Context context) {
		return getFreeRepostsLeft(context) > 0;
	}


	//////// Session and csrf id ////////


	public static boolean hasSessionId(Context context) {
		return hasKey(context, "sessionid");
	}

	public static boolean hasCsrfToken(Context context) {
		return hasKey(context, "csrftoken");
	}

	private static boolean hasKey(Context context, String key) {
		Account account = getCurrentAccount(context);
		if ( account != null && account.cookie != null ) {

			// Parses the cookie form "name=value; name=value": for "a=1; sessionid=x" the second
			// piece trims to "sessionid=x" and its name matches "sessionid". Only names are
			// compared, so a name with an empty value still counts.
			for ( String cookie : account.cookie.split(";") ) {
				String[] key_value = cookie.trim().split("=");
				if ( key_value[0].equals(key)) {
					return true;
				}
			}

		}
		return false;
	}
	
}
