/*
 * Exercises AccountStore on Robolectric's preferences, which start empty in each test. It covers
 * adding accounts, selecting by token, updating, removing the selected account, the legacy single
 * token and the legacy "store_current_account" entry, the cookie checks, and the free repost
 * quota.
 */
package com.syvefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.syvefen.free.R;
import com.syvefen.model.Account;
import com.syvefen.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds an account with a user whose id is the username plus "-id", so a null username still
     * gives a user object.
     */
    private static Account account(String token, String username) {
        User user = new User();
        user.id = username + "-id";
        user.username = username;
        return new Account(token, null, user);
    }

    @Test
    public void addedAccountIsSelectedAndItsTokenIsSent() {
        AccountStore.addAccount(context, account("t1", "first"));
        AccountStore.addAccount(context, account("t2", "second"));

        assertEquals(2, AccountStore.getAccounts(context).size());
        assertEquals("second", AccountStore.getSelectedAccount(context).user.username);
        assertEquals("t2", AccountStore.getAccessToken(context));

        // The argument carries only the token "t1" and a user with no username, yet "first" is
        // selected, so selection matches by token.
        AccountStore.selectAccount(context, account("t1", null));
        assertEquals("first", AccountStore.getSelectedAccount(context).user.username);
    }

    @Test
    public void updateReplacesTheAccountWithTheSameToken() {
        AccountStore.addAccount(context, account("t1", "first"));
        Account changed = account("t1", "first");
        changed.cookie = "sessionid=s; csrftoken=c";
        changed.selected = true;
        // Same token, so the stored account is replaced rather than added. The cookie holds both
        // sessionid and csrftoken, so both checks pass.
        AccountStore.updateAccount(context, changed);

        assertEquals(1, AccountStore.getAccounts(context).size());
        assertTrue(AccountStore.hasSessionCookie(context));
        assertTrue(AccountStore.hasCsrfCookie(context));
    }

    @Test
    public void withoutAnAccountThereAreNoCookies() {
        assertFalse(AccountStore.hasSessionCookie(context));
    }

    @Test
    public void removingTheSelectedAccountLeavesNoneSelected() {
        AccountStore.addAccount(context, account("t1", "first"));
        AccountStore.addAccount(context, account("t2", "second"));
        // "second" was selected as the last account added; removing it leaves "first" stored but
        // nothing selected and no token.
        AccountStore.removeSelectedAccount(context);

        assertEquals(1, AccountStore.getAccounts(context).size());
        assertNull(AccountStore.getSelectedAccount(context));
        assertNull(AccountStore.getAccessToken(context));
    }

    @SuppressWarnings("deprecation")
    @Test
    public void legacyTokenSelectsTheMatchingAccountOrStandsAlone() {
        // With no stored accounts, the legacy token alone gives a selected account with that token
        // and no user, and it is not added to the list.
        AccountStore.setLegacyAccessToken(context, "legacy");
        Account alone = AccountStore.getSelectedAccount(context);
        assertEquals("legacy", alone.accessToken);
        assertNull(alone.user);
        assertTrue(AccountStore.getAccounts(context).isEmpty());

        Account stored = account("legacy", "old");
        // Once a stored account has the legacy token, that account is selected and flagged
        // selected in the stored list.
        AccountStore.saveAccounts(context, java.util.Collections.singletonList(stored));
        assertEquals("old", AccountStore.getSelectedAccount(context).user.username);
        assertTrue(AccountStore.getAccounts(context).get(0).selected);
    }

    @Test
    public void legacyCurrentAccountIsSelectedOnce() {
        AccountStore.saveAccounts(context, java.util.Arrays.asList(account("t1", "first"), account("t2", "second")));
        // The legacy entry is JSON with only a token. The first read selects the stored account
        // with that token, and the second read still gives its full user.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("store_current_account", "{\"accessToken\":\"t2\"}").apply();

        assertEquals("t2", AccountStore.getSelectedAccount(context).accessToken);
        assertEquals("second", AccountStore.getSelectedAccount(context).user.username);
    }

    @Test
    public void repostQuotaCountsDownToZero() {
        // Each use lowers the remaining count until it reaches 0, and an extra use keeps it at 0.
        // For example, a quota of 3 gives 3, 2, 1 and then 0 twice.
        int free = context.getResources().getInteger(R.integer.free_reposts);
        for (int i = 0; i < free; i++) {
            assertTrue(AccountStore.hasRemainingReposts(context));
            AccountStore.incrementUsedReposts(context);
        }
        assertEquals(0, AccountStore.getRemainingReposts(context));
        assertFalse(AccountStore.hasRemainingReposts(context));
        AccountStore.incrementUsedReposts(context);
        assertEquals(0, AccountStore.getRemainingReposts(context));
    }
}
