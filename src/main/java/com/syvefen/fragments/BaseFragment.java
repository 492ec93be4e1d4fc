/*
 * Base fragment that reads the free-build and tablet flags from boolean resources when its view is
 * created, and gives subclasses a connectivity check plus long toasts for offline and API errors.
 */
package com.syvefen.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.syvefen.R;
import com.syvefen.util.Utils;

public class BaseFragment extends Fragment {
    private boolean mRefreshing;
    private boolean mIsFree;
    private boolean mIsTablet;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both flags stay false until this method runs, so a subclass must call super.onCreateView
        // before relying on isFree or isTablet.
        mIsFree = getResources().getBoolean(R.bool.free);
        mIsTablet = getResources().getBoolean(R.bool.isTablet);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
    }

    protected boolean isOnline() {
        boolean isOnline = Utils.isOnline(getActivity());

        // When offline, the user is told so and the refresh flag is cleared, so callers only need
        // to stop on a false result.
        if (!isOnline) {
            showNoInternetConnectionToast();
            mRefreshing = false;
        }

        return isOnline;
    }

    protected void showNoInternetConnectionToast() {
        Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_LONG).show();
    }

    protected void showApiErrorToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    protected boolean isFree() {
        return mIsFree;
    }

    protected boolean isTablet() {
        return mIsTablet;
    }
}
