/*
 * Builds one process-wide Retrofit client on first use and hands out the REST interface it
 * generates from InstagramService. Each outgoing request passes through an interceptor that
 * appends an access_token query parameter when a token is stored, so callers never pass the token
 * themselves.
 */
package com.syvefen.api;

import com.syvefen.Config;

import android.content.Context;

import com.syvefen.util.Store;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.android.AndroidLog;

public class APIService {

	private static APIService instance;
	
    private InstagramService mInstagramService;
    
    private Context mApplicationContext; 

    private APIService(Context context) {

        mApplicationContext = context.getApplicationContext();

        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // The token is read on every request instead of once at construction, so a token
                // saved or removed later takes effect without rebuilding the adapter.
                String token = Store.getToken(mApplicationContext);
                if (token != null) {
                    request.addQueryParam("access_token", token);
                }
            }
        };
        
        RestAdapter adapter = new RestAdapter.Builder()
        		.setEndpoint(Config.API_BASE)
	            .setRequestInterceptor(requestInterceptor)
	            .setLogLevel(RestAdapter.LogLevel.NONE)
                .setLog(new AndroidLog("Retrofit"))
	            .build();
        
        mInstagramService = adapter.create(InstagramService.class);
		
	};

	public static APIService getInstance(Context context) {
		if (instance == null)
			instance = new APIService(context);
		
		return instance;
    }

    public InstagramService getService() {
        return mInstagramService;
    }
    
}
