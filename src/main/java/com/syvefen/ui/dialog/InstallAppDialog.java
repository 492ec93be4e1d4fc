package com.syvefen.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.a.k;
import android.view.LayoutInflater;
import android.view.View;

import com.syvefen.free.R;
import com.syvefen.util.AppUtils;

public class InstallAppDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        k builder = new k(getActivity());
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_instagram, null);
        builder.b(root);

        builder.a(getActivity().getString(R.string.install), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.openPlayStore(getActivity(), "com.instagram.android");
                dismiss();
            }
        });
        builder.b(android.R.string.cancel, null);

        return builder.b();
    }
}
