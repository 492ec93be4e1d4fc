/*
 * Shows a dialog before a repost that names the owner of the media, with a "don't show this again"
 * checkbox stored in default SharedPreferences. The Media is carried in the arguments as Gson
 * JSON, so a re-created fragment can rebuild it. The OK handler stores the flag if the box is
 * checked and then calls the listener. The listener comes from the setter or, failing that, from
 * the host activity. Caption and URI are stored, but here only their presence is checked.
 */
package com.syvefen.fragment.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvefen.R;
import com.syvefen.model.Media;

public class RepostInfoFragment extends DialogFragment {
    public interface  OnDialogButtonClickListener{
        void onPositiveButtonClick();
    }

    private static final String EXTRA_CAPTION = "caption";
    private static final String EXTRA_URI = "uri";
    private static final String EXTRA_MEDIUM = "medium";

    public static final String PREF_DONT_SHOW_AGAIN = "dont_show_repost_dialog_again";

    /**
     * Must be set before OK is clicked, because the click calls it with no null check. It is a
     * plain field, not an argument, so a re-created fragment takes its activity when that is a
     * listener.
     */
    private OnDialogButtonClickListener mOnDialogButtonClickListener;

    /**
     * uri must be non-null because it is turned into a string at once.
     */
    public static RepostInfoFragment newInstance(Uri uri, String caption, Media medium) {
        RepostInfoFragment repostInfoDialog = new RepostInfoFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_CAPTION, caption);
        args.putString(EXTRA_URI, uri.toString());
        // Serialising to JSON lets Media go into a Bundle as a plain string.
        args.putString(EXTRA_MEDIUM, new Gson().toJson(medium));
        repostInfoDialog.setArguments(args);
        return repostInfoDialog;
    }

    public void setOnDialogButtonClickListener(OnDialogButtonClickListener onDialogButtonClickListener) {
        this.mOnDialogButtonClickListener = onDialogButtonClickListener;
    }

    public static boolean dontShowAgain(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_DONT_SHOW_AGAIN, false);
    }

    public static void setDontShowAgain(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(PREF_DONT_SHOW_AGAIN, true).apply();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A listener set through the setter wins; the activity is used only when nothing was set.
        if (mOnDialogButtonClickListener == null && getActivity() instanceof OnDialogButtonClickListener) {
            mOnDialogButtonClickListener = (OnDialogButtonClickListener) getActivity();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_info, null);
        final CheckBox dontShowThisAgain = (CheckBox) view.findViewById(R.id.dont_show_this_again);
        TextView text = (TextView) view.findViewById(R.id.dialog_text);
        Bundle args = getArguments();
        if (args != null) {
            // All three keys must be present. A null caption still counts, because putString
            // stores the key. Otherwise the dialog has no view and no buttons.
            if (args.containsKey(EXTRA_CAPTION) && args.containsKey(EXTRA_URI) && args.containsKey(EXTRA_MEDIUM)) {
                String mediumJson = args.getString(EXTRA_MEDIUM);
                Media medium = new Gson().fromJson(mediumJson, Media.class);
                // Uses the full name when it is non-empty; a null or empty full_name falls back to
                // the username.
                String username = TextUtils.isEmpty(medium.user.full_name) ? medium.user.username : medium.user.full_name;
                // The chosen name goes into the repost_info format, and the result is parsed as
                // HTML.
                text.setText(Html.fromHtml(String.format(getString(R.string.repost_info), username)));
                builder.setView(view);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is saved before the callback runs.
                        if (dontShowThisAgain.isChecked()) {
                            setDontShowAgain(getActivity());
                        }
                        mOnDialogButtonClickListener.onPositiveButtonClick();
                    }
                });
                // A null listener means Cancel only closes the dialog and never notifies the
                // listener.
                builder.setNegativeButton(android.R.string.cancel, null);
            }
        }
        return builder.create();
    }
}
