/*
 * Handles the toolbar's navigation button: if the host activity was opened with the "direct"
 * extra, it starts MainActivity and finishes the host; otherwise it acts as a back press.
 */
package com.syvefen.fragment;

import android.content.Intent;
import android.view.View;

import com.syvefen.MainActivity;

class BackNavigationClickListener implements View.OnClickListener {

    final MediumDetailFragment fragment;

    BackNavigationClickListener(MediumDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity().getIntent().getBooleanExtra("direct", false)) {
            fragment.startActivity(new Intent(
                    fragment.getActivity(), MainActivity.class));
            fragment.getActivity().finish();
        } else {
            fragment.getActivity().onBackPressed();
        }
    }
}
