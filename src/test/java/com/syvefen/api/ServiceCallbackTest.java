/*
 * Feeds ServiceCallback.failure hand-built Retrofit errors and checks what reaches the user. A
 * network error gives the network message. A body that isn't JSON gives the unknown-error text
 * followed by the HTTP status. A JSON body gives its meta.error_message. An
 * OAuthAccessTokenException, with false as the second constructor argument, removes the selected
 * account and shows no toast at all.
 */
package com.syvefen.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.syvefen.free.R;
import com.syvefen.model.Account;
import com.syvefen.util.AccountStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Collections;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedString;

@RunWith(RobolectricTestRunner.class)
public class ServiceCallbackTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds an HTTP error with a fixed URL and reason, no headers, and the given body. The
     * GsonConverter lets the callback read that body as JSON, and Object.class stands as the
     * success type.
     */
    private static RetrofitError httpError(int status, String body) {
        Response response = new Response("http://127.0.0.1/v1/x", status, "error",
                Collections.<Header>emptyList(), new TypedString(body));
        return RetrofitError.httpError(response.getUrl(), response, new GsonConverter(new Gson()), Object.class);
    }

    @Test
    public void networkFailureShowsTheNetworkMessage() {
        new ServiceCallback<Object>(context).failure(
                RetrofitError.networkError("http://127.0.0.1/v1/x", new IOException("refused")));
        assertEquals(context.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadableErrorShowsTheUnknownMessageWithTheStatus() {
        new ServiceCallback<Object>(context).failure(httpError(502, "<html>bad gateway</html>"));
        // The status is appended after one space, e.g. the unknown-error text followed by " 502".
        assertEquals(context.getString(R.string.error_unknown) + " 502", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverMessageIsShown() {
        new ServiceCallback<Object>(context).failure(httpError(400,
                "{\"meta\":{\"code\":400,\"error_type\":\"APINotFoundError\",\"error_message\":\"invalid media id\"}}"));
        assertEquals("invalid media id", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rejectedTokenRemovesTheSelectedAccountWithoutAToast() {
        // Adding an account selects it (see AccountStoreTest), so the rejected token belongs to
        // the selected account.
        AccountStore.addAccount(context, new Account("stale", null, null));
        new ServiceCallback<Object>(context, false).failure(httpError(400,
                "{\"meta\":{\"code\":400,\"error_type\":\"OAuthAccessTokenException\",\"error_message\":\"invalid token\"}}"));
        assertNull(AccountStore.getSelectedAccount(context));
        // shownToastCount of 0 shows the rejected token is handled silently, not just with some
        // other text.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
