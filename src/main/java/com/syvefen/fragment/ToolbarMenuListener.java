/*
 * Handles the own-profile toolbar menu. The edit item opens EditProfileActivity for a result with
 * request code 1, which UserProfileFragment.onActivityResult checks before refreshing the user;
 * other items are reported as not handled.
 */
package com.syvefen.fragment;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.syvefen.activity.EditProfileActivity;
import com.syvefen.free.R;

class ToolbarMenuListener implements Toolbar.OnMenuItemClickListener {

    final UserProfileFragment fragment;

    ToolbarMenuListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            Intent intent = new Intent(fragment.getActivity(), EditProfileActivity.class);
            // Started through the fragment rather than the activity, so the result comes back to
            // the fragment's onActivityResult.
            fragment.startActivityForResult(intent, 1);
            return true;
        }
        return false;
    }
}
