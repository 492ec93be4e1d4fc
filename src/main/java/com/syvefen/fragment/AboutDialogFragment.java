/*
 * Dialog fragment that inflates the about layout and fills two text views. One is a version line
 * built from a string resource plus AppUtils' app version. The other is a body rendered from an
 * HTML string resource.
 */
package com.syvefen.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvefen.free.R;
import com.syvefen.util.AppUtils;

public class AboutDialogFragment extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        TextView version = (TextView) view.findViewById(R.id.version);
        version.setText(getString(R.string.version) + " " + AppUtils.getAppVersion(view.getContext()));
        TextView body = (TextView) view.findViewById(R.id.body);
        body.setText(Html.fromHtml(getString(R.string.about_body)));
        // LinkMovementMethod makes the anchors parsed from the HTML respond to taps; without it
        // they show but do nothing.
        body.setMovementMethod(new LinkMovementMethod());
    }
}
