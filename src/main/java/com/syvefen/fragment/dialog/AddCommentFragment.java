/*
 * Shows an info dialog saying that adding a comment is not available, with a "don't show this
 * again" checkbox backed by the app's default SharedPreferences. Callers check the static
 * dontShowAgain before showing it, and the flag is written only when the box is checked at the
 * moment OK is pressed. OK opens the link argument in an Instagram activity that can view it.
 * Without a link argument the dialog has text but no buttons.
 */
package com.syvefen.fragment.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syvefen.R;
import com.syvefen.activity.BaseActivity;

import java.util.List;

public class AddCommentFragment extends DialogFragment {
    public static final String ARG_LINK = "link";
    /**
     * Preference key for the flag; this class only ever writes it as true, so once set it stays
     * set.
     */
    public static final String PREF_DONT_SHOW_AGAIN = "dont_show_add_comment_dialog_again";

    public static AddCommentFragment newInstance(String link) {
        AddCommentFragment fragment = new AddCommentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LINK, link);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns false until setDontShowAgain has run for the same default preferences, so a fresh
     * install always shows the dialog.
     */
    public static boolean dontShowAgain(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_DONT_SHOW_AGAIN, false);
    }

    public static void setDontShowAgain(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() updates the in-memory preferences at once and writes to disk later, so
        // dontShowAgain already sees true right after this call.
        prefs.edit().putBoolean(PREF_DONT_SHOW_AGAIN, true).apply();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because the AlertDialog supplies the container once the view
        // is set on the builder.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_info, null);
        final CheckBox dontShowThisAgain = (CheckBox) view.findViewById(R.id.dont_show_this_again);
        TextView text = (TextView) view.findViewById(R.id.dialog_text);
        builder.setView(view);
        text.setText(R.string.add_comment_not_available);
        Bundle args = getArguments();
        // With no arguments or no link key, neither button is added, so the dialog can only be
        // cancelled.
        if (args != null) {
            if (args.containsKey(ARG_LINK)) {
                final String link = args.getString(ARG_LINK);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        // Flags 0 lists every activity that can handle ACTION_VIEW for this URI.
                        List<ResolveInfo> resInfos = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                        // The flag is saved before any app lookup, so it is stored even when no
                        // matching app is found.
                        if (dontShowThisAgain.isChecked()) {
                            setDontShowAgain(getActivity());
                        }
                        if (!resInfos.isEmpty()) {
                            for (ResolveInfo resolveInfo : resInfos) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                // A substring match, so any package name containing this text
                                // qualifies; the first match in the list wins.
                                if (packageName.contains("com.instagram.android")) {
                                    // An explicit component sends the intent straight to that
                                    // activity instead of through a chooser.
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
                // A null listener means Cancel just closes the dialog.
                builder.setNegativeButton(android.R.string.cancel, null);
            }
        }
        return builder.create();
    }
}
