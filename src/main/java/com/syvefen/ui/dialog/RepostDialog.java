/*
 * Asks the user to confirm reposting a media item, naming its author by full name or else
 * username. A checkbox lets them suppress the dialog in future. The media travels through the
 * arguments as Gson JSON. On OK, the suppression flag is saved first if the box is checked, then
 * the listener from setListener is called. Callers use isRepostSuppressed to skip showing the
 * dialog. Without all three arguments, the dialog gets neither its view nor its buttons.
 */
package com.syvefen.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvefen.free.R;
import com.syvefen.model.Media;

public class RepostDialog extends DialogFragment {

    RepostListener listener;

    /**
     * The Media object is turned into JSON so it fits in the Bundle; the uri is stored as its
     * string form.
     */
    public static RepostDialog newInstance(Uri uri, String caption, Media medium) {
        RepostDialog fragment = new RepostDialog();
        Bundle bundle = new Bundle();
        bundle.putString("caption", caption);
        bundle.putString("uri", uri.toString());
        bundle.putString("medium", new Gson().toJson(medium));
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(RepostListener listener) {
        this.listener = listener;
    }

    /**
     * Both methods use the key dont_show_repost_dialog_again in the default shared preferences; it
     * reads false until suppressRepost has run.
     */
    public static boolean isRepostSuppressed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("dont_show_repost_dialog_again", false);
    }

    public static void suppressRepost(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("dont_show_repost_dialog_again", true).apply();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_info, null);
        final CheckBox dontShowAgain = (CheckBox)root.findViewById(R.id.dont_show_this_again);

        TextView textView = (TextView)root.findViewById(R.id.dialog_text);

        Bundle args = getArguments();
        if (args != null && args.containsKey("caption") && args.containsKey("uri") && args.containsKey("medium")) {
            Media media = new Gson().fromJson(args.getString("medium"), Media.class);

            // A null or empty full_name falls back to the username.
            String username = TextUtils.isEmpty(media.user.full_name) ? media.user.username : media.user.full_name;
            textView.setText(Html.fromHtml(String.format(getString(R.string.repost_info), username)));

            builder.setView(root);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dontShowAgain.isChecked()) {
                        suppressRepost(getActivity());
                    }
                    // setListener must have been called before the user presses OK, since listener
                    // is used without a check.
                    listener.onRepostConfirmed();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
        }

        return builder.create();
    }
}
