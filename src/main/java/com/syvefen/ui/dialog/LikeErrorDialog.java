/*
 * Shows the like_error message in the shared dialog_info layout, with its checkbox hidden. When a
 * "link" argument exists, OK resolves an ACTION_VIEW intent for it and launches the first matching
 * activity whose package name contains com.instagram.android. If other apps match but none is that
 * package, the host's install dialog appears instead. If nothing matches, the click only closes
 * the dialog. Without a link there are no buttons, only the message.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syvefen.activity.BaseActivity;
import com.syvefen.free.R;

import java.util.List;

public class LikeErrorDialog extends DialogFragment {

    /**
     * The link is stored in arguments so it survives re-creation of the dialog.
     */
    public static LikeErrorDialog newInstance(String link) {
        LikeErrorDialog fragment = new LikeErrorDialog();
        Bundle args = new Bundle();
        args.putString("link", link);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_info, null);
        CheckBox checkBox = (CheckBox)root.findViewById(R.id.dont_show_this_again);
        // This dialog has no use for the layout's "don't show again" checkbox.
        checkBox.setVisibility(View.GONE);
        TextView textView = (TextView)root.findViewById(R.id.dialog_text);
        builder.setView(root);

        textView.setText(R.string.like_error);
        Bundle args = getArguments();
        if (args != null && args.containsKey("link")) {
            final String link = args.getString("link");
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    PackageManager packageManager = getActivity().getPackageManager();
                    List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
                    // The fallback casts the host to BaseActivity, so this dialog must be shown
                    // from one.
                    if (!activities.isEmpty()) {
                        for (ResolveInfo resolveInfo : activities) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            if (packageName.contains("com.instagram.android")) {
                                // Setting the component makes the intent explicit, so the app
                                // opens directly with no chooser.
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
