/*
 * Builds a dialog whose install button opens the store listing for the com.instagram.android
 * package and then closes it; cancel only closes it.
 */
package com.syvefen.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.syvefen.free.R;
import com.syvefen.util.AppUtils;

public class InstallAppDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_instagram, null);
        builder.setView(root);

        builder.setPositiveButton(getActivity().getString(R.string.install), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The target package is a literal here, and the layout fragment_instagram supplies
                // the dialog body.
                AppUtils.openPlayStore(getActivity(), "com.instagram.android");
                dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }
}
