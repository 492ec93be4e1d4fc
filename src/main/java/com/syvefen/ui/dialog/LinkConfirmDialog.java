/*
 * Confirms opening a link, showing the given text as the message. On OK, an optional comment is
 * copied to the clipboard, then the link goes to the first activity whose package name contains
 * com.instagram.android. If other apps resolve it but not that one, BaseActivity's install dialog
 * is shown. If nothing resolves it, the click only closes the dialog. Both link and text arguments
 * are required for any message or button to appear.
 */
package com.syvefen.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.syvefen.activity.BaseActivity;
import com.syvefen.free.R;
import com.syvefen.util.AppUtils;

import java.util.List;

public class LinkConfirmDialog extends DialogFragment {

    /**
     * The two-argument form stores a null comment, so OK copies nothing to the clipboard.
     */
    public static LinkConfirmDialog newInstance(String url, String text) {
        return newInstance(url, text, null);
    }

    public static LinkConfirmDialog newInstance(String url, String text, String caption) {
        LinkConfirmDialog fragment = new LinkConfirmDialog();

        Bundle bundle = new Bundle();
        bundle.putString("link", url);
        bundle.putString("text", text);
        // The caption is stored under the key "comment", the key that onCreateDialog reads.
        bundle.putString("comment", caption);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        Bundle args = getArguments();
        // If link or text is missing, the dialog is built with no message and no buttons.
        if (args != null && args.containsKey("link") && args.containsKey("text")) {
            final String link = args.getString("link");
            String text = args.getString("text");
            final String comment = args.getString("comment");

            builder.setMessage(text);

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The copy happens before resolving the link, so the clipboard is filled even
                    // when the install dialog is shown instead of the app.
                    if (comment != null) {
                        AppUtils.copyToClipboard(getActivity(), R.string.clipboard_comment_label, comment);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    PackageManager packageManager = getActivity().getPackageManager();
                    List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
                    if (!activities.isEmpty()) {
                        for (ResolveInfo resolveInfo : activities) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            if (packageName.contains("com.instagram.android")) {
                                intent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                                startActivity(intent);
                                dismiss();
                                return;
                            }
                        }
                        ((BaseActivity)getActivity()).showInstallAppDialog();
                    }
                }
            });

            builder.setNegativeButton(android.R.string.cancel, null);
        }

        return builder.create();
    }
}
