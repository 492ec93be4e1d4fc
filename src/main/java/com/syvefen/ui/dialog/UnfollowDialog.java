/*
 * Confirms an unfollow. The message is the unfollow string formatted with the user's username, and
 * OK calls the listener set through setListener, if one was set.
 */
package com.syvefen.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;

import com.google.gson.Gson;
import com.syvefen.free.R;
import com.syvefen.model.User;

public class UnfollowDialog extends DialogFragment {

    UnfollowListener listener;

    public static UnfollowDialog newInstance(User user) {
        UnfollowDialog dialog = new UnfollowDialog();

        Bundle bundle = new Bundle();
        // The user is stored as Gson JSON and read back into a User in onCreateDialog.
        bundle.putString("user", new Gson().toJson(user));

        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Content View
        Bundle bundle = getArguments();
        // Without a user argument, both buttons still appear but there is no message.
        if(bundle != null && bundle.containsKey("user")) {
            User user = new Gson().fromJson(bundle.getString("user"), User.class);
            builder.setMessage(Html.fromHtml(String.format(getString(R.string.unfollow), user.username)));
        }

        // Buttons
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When no listener is set, OK only closes the dialog.
                if(null != listener) listener.onUnfollowConfirmed();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    public void setListener(UnfollowListener listener) {
        this.listener = listener;
    }
}
