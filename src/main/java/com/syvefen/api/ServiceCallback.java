/*
 * Base Retrofit callback whose success does nothing, left for subclasses to override, and whose
 * failure turns any error into a message shown as a long toast. It first tries to read the error
 * body as a ServiceResponse; when that gives a meta block, the server's error_message is shown,
 * otherwise a network or unknown-error string.
 */
package com.syvefen.api;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.syvefen.free.R;
import com.syvefen.model.ServiceResponse;
import com.syvefen.util.AccountStore;

import java.lang.reflect.Type;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ServiceCallback<T> implements Callback<T> {

    private Context context;
    /**
     * True by default; the two-argument constructor can hide toasts, but an invalid token still
     * removes the account.
     */
    private boolean showErrors = true;

    public ServiceCallback(Context context) {
        this.context = context;
    }
    public ServiceCallback(Context context, boolean showErrors) {
        this.context = context;
        this.showErrors = showErrors;
    }

    @Override
    public void success(T t, Response response) {

    }

    @Override
    public void failure(RetrofitError retrofitError) {
        Type t = new TypeToken<ServiceResponse<Object>>() {}.getType();
        ServiceResponse sr = null;
        try {
            // A body that cannot be parsed throws here and is ignored, falling through to the
            // generic messages.
            Object o = retrofitError.getBodyAs(t);
            if(o instanceof ServiceResponse) {
                sr = (ServiceResponse)o;
            }
        } catch (RuntimeException e) {
            // NOP
        }

        if(null != context) {
            String message;
            if (null == sr || null == sr.meta) {
                if(retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
                    message = context.getString(R.string.error_network);
                } else {
                    message = context.getString(R.string.error_unknown);
                    // E.g. a 500 reply with an unreadable body gives the unknown-error text
                    // followed by " 500"; with no response, no status is added.
                    Response r = retrofitError.getResponse();

                    if(null != r) {
                        message += " " + r.getStatus();
                    }
                }
            } else {
                message = sr.meta.error_message;

                // An expired or invalid token also removes the selected account from AccountStore.
                if("OAuthAccessTokenException".equals(sr.meta.error_type)) {
                    AccountStore.removeSelectedAccount(this.context);
                }
            }

            if(showErrors) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
