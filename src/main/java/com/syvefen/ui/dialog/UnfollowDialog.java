package com.syvefen.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.a.k;
import android.text.Html;

import com.google.gson.Gson;
import com.syvefen.free.R;
import com.syvefen.model.User;

public class UnfollowDialog extends DialogFragment {

    UnfollowListener listener;

    public static UnfollowDialog newInstance(User user) {
        UnfollowDialog dialog = new UnfollowDialog();

        Bundle bundle = new Bundle();
        bundle.putString("user", new Gson().toJson(user));

        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        k builder = new k(getActivity());

        // Content View
        Bundle bundle = getArguments();
        if(bundle != null && bundle.containsKey("user")) {
            User user = new Gson().fromJson(bundle.getString("user"), User.class);
            builder.b(Html.fromHtml(String.format(getString(R.string.unfollow), user.username)));
        }

        // Buttons
        builder.a(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(null != listener) listener.onUnfollowConfirmed();
            }
        });
        builder.b(android.R.string.cancel, null);

        return builder.b();
    }

    public void setListener(UnfollowListener listener) {
        this.listener = listener;
    }
}
