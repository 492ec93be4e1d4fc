/*
 * Passes the current medium and the host activity to AppUtils.shareMedia when the share button is
 * clicked.
 */
package com.syvefen.fragment;

import android.view.View;

import com.syvefen.util.AppUtils;

class ShareClickListener implements View.OnClickListener {

    final MediumDetailFragment fragment;

    ShareClickListener(MediumDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AppUtils.shareMedia(fragment.getActivity(), fragment.medium);
    }
}
