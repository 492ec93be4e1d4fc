/*
 * Click handler on the following button that opens an unfollow confirmation dialog. The fragment
 * is set as the dialog's listener, so confirming reaches onUnfollowConfirmed, which sends the
 * unfollow.
 */
package com.syvefen.fragment;

import android.view.View;

import com.syvefen.ui.dialog.UnfollowDialog;

class UnfollowDialogClickListener implements View.OnClickListener {

    final UserProfileFragment fragment;

    UnfollowDialogClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        UnfollowDialog dialog = UnfollowDialog.newInstance(fragment.user);
        dialog.setListener(fragment);
        dialog.show(fragment.getActivity().getFragmentManager(), "dialog");
    }
}
