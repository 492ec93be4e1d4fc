/*
 * Lazily builds one shared Retrofit adapter for the API base that attaches the stored access token
 * to every request, and hands out the InstagramService proxy created from it.
 */
package com.syvefen.api;

import com.syvefen.Config;

import android.content.Context;

import com.syvefen.util.AccountStore;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.android.AndroidLog;

public class ApiClient {

    Context context;
    private InstagramService service;

    private static ApiClient instance;

    /**
     * Only the Context given on the first call is used; later calls return the same instance and
     * ignore their argument.
     */
    public static ApiClient getInstance(Context ctx) {
        if(null == instance) {
            instance = new ApiClient(ctx);
        }
        return instance;
    }

    private ApiClient(Context cx) {
        // The application context is kept so the long-lived singleton holds no activity.
        context = cx.getApplicationContext();

        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {

                // The token is read on each request rather than once at build time, so a changed
                // or removed account takes effect at once; with no token the request is sent
                // without access_token.
                String token = AccountStore.getAccessToken(context);
                if(null != token) {
                    request.addQueryParam("access_token", token);
                }
            }
        };

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Config.API_BASE)
                .setRequestInterceptor(requestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setLog(new AndroidLog("Retrofit"))
                .build();

        service = restAdapter.create(InstagramService.class);
    }

    public InstagramService getService() {
        return service;
    }

}
