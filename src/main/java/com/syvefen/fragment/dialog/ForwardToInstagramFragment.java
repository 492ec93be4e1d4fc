/*
 * Asks the user to confirm before leaving for Instagram, showing a caller-supplied message. On OK
 * it copies the optional comment to the clipboard, then opens the link in the first installed
 * activity whose package name contains the Instagram package string. If handlers exist but none
 * match, it defers to the host BaseActivity. The two-argument factory passes a null comment, which
 * skips the clipboard step.
 */
package com.syvefen.fragment.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.syvefen.R;
import com.syvefen.activity.BaseActivity;
import com.syvefen.util.Utils;

import java.util.List;

public class ForwardToInstagramFragment extends DialogFragment {
    public static final String ARG_TEXT = "text";
    public static final String ARG_COMMENT = "comment";
    public static final String ARG_LINK = "link";

    public static ForwardToInstagramFragment newInstance(String link, String message) {
        return newInstance(link, message, null);
    }

    /**
     * A null comment is still stored under its key, so containsKey is true but getString returns
     * null.
     */
    public static ForwardToInstagramFragment newInstance(String link, String message, String comment) {
        ForwardToInstagramFragment fragment = new ForwardToInstagramFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LINK, link);
        args.putString(ARG_TEXT, message);
        args.putString(ARG_COMMENT, comment);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle args = getArguments();
        if (args != null) {
            // Both link and text are required; without either, the dialog has no message and no
            // buttons.
            if (args.containsKey(ARG_LINK) && args.containsKey(ARG_TEXT)) {
                final String link = args.getString(ARG_LINK);
                final String text = args.getString(ARG_TEXT);
                final String comment = args.getString(ARG_COMMENT);
                builder.setMessage(text);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The comment is copied before the launch so it can be pasted in the other
                        // app.
                        if (comment != null) {
                            Utils.copyToClipboard(getActivity(), R.string.clipboard_comment_label, comment);
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        List<ResolveInfo> resInfos = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                        // An empty result means no activity can view the link; the click then only
                        // closes the dialog.
                        if (!resInfos.isEmpty()) {
                            for (ResolveInfo resolveInfo : resInfos) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                if (packageName.contains("com.instagram.android")) {
                                    intent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                                    startActivity(intent);
                                    dismiss();
                                    return;
                                }
                            }
                            ((BaseActivity) getActivity()).showInstagramInfo();
                        }
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);
            }
        }
        return builder.create();
    }
}
