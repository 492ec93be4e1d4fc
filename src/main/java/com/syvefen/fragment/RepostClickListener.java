/*
 * Starts RepostActivity for the current medium, passed as Gson JSON under the "medium" extra, the
 * same form newInstance and LikersClickListener use.
 */
package com.syvefen.fragment;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.syvefen.activity.RepostActivity;

class RepostClickListener implements View.OnClickListener {

    final MediumDetailFragment fragment;

    RepostClickListener(MediumDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), RepostActivity.class);
        intent.putExtra("medium", new Gson().toJson(fragment.medium));
        fragment.startActivity(intent);
    }
}
