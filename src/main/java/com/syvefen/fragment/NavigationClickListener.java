package com.syvefen.fragment;

import android.view.View;

import com.syvefen.event.NavigationEvent;
import com.syvefen.util.BusProvider;

/**
 * Used only below API 17, where the media tab shows its own toolbar. A click posts a
 * NavigationEvent.
 */
class NavigationClickListener implements View.OnClickListener {

    final NearbyMediaFragment fragment;

    NavigationClickListener(NearbyMediaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        BusProvider.getBus().post(new NavigationEvent());
    }
}
