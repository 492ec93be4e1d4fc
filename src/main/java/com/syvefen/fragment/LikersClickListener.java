/*
 * Opens UserListActivity for the medium's likers. The medium is passed as Gson JSON under "medium"
 * and the number 3 under "mode".
 */
package com.syvefen.fragment;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.syvefen.activity.UserListActivity;

class LikersClickListener implements View.OnClickListener {

    final MediumDetailFragment fragment;

    LikersClickListener(MediumDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), UserListActivity.class);
        intent.putExtra("medium", new Gson().toJson(fragment.medium));
        intent.putExtra("mode", 3);
        fragment.startActivity(intent);
    }
}
