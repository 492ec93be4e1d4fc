/*
 * Shows the login_help text with clickable links. Its support button opens a feedback email about
 * login trouble, and cancel closes the dialog.
 */
package com.syvefen.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvefen.free.R;
import com.syvefen.util.AppUtils;

public class LoginHelpDialog extends DialogFragment {

    public static LoginHelpDialog newInstance() {
        return new LoginHelpDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_cant_log_in, null);
        TextView textView = (TextView)view.findViewById(R.id.dialog_text);

        builder.setView(view);
        // login_help holds HTML; Html.fromHtml turns its anchors into spans, and
        // LinkMovementMethod lets taps on them open the links.
        textView.setText(Html.fromHtml(getString(R.string.login_help)));
        textView.setMovementMethod(new LinkMovementMethod());

        builder.setPositiveButton(R.string.support, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes the feedback_login and login_help_explain strings to
                // AppUtils.sendFeedbackEmail.
                AppUtils.sendFeedbackEmail(getActivity(), getString(R.string.feedback_login), getString(R.string.login_help_explain));
            }
        });

        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }
}
