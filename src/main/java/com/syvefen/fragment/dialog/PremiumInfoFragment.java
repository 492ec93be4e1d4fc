/*
 * Builds a dialog that lists the premium features from a string-array resource, each prefixed with
 * a star. When a feature name is given, the header names that feature and the list leaves it out.
 * Otherwise the header is a bold generic title. The positive button opens the store page and
 * closes the dialog.
 */
package com.syvefen.fragment.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvefen.R;
import com.syvefen.util.Utils;

public class PremiumInfoFragment extends DialogFragment {
    public static final String ARG_FEATURE = "feature";

    /**
     * No arguments, so onCreateDialog takes the generic-header branch and lists every feature.
     */
    public static PremiumInfoFragment newInstance() {
        return new PremiumInfoFragment();
    }

    public static PremiumInfoFragment newInstance(String feature) {
        PremiumInfoFragment fragment = new PremiumInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FEATURE, feature);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_premium_info, null);
        builder.setView(view);
        TextView premiumHeader = (TextView) view.findViewById(R.id.premium_header);
        TextView premiumDescription = (TextView) view.findViewById(R.id.premium_description);
        String feature = null;
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_FEATURE)) {
            feature = args.getString(ARG_FEATURE);
            // The feature name is put into the resource format, then parsed as HTML so markup in
            // the resource renders; the added space separates it from the next append.
            premiumHeader.append(Html.fromHtml(String.format((getString(R.string.is_a_premium_feature) + " "), feature)));
            premiumHeader.append(getString(R.string.premium_also_includes));
        } else  {
            // Keeps the description's font family and only switches it to bold.
            premiumHeader.setTypeface(premiumDescription.getTypeface(), Typeface.BOLD);
            premiumHeader.append(getString(R.string.premium_features));
        }
        String[] features = getResources().getStringArray(R.array.premium_features);
        for (int i = 0; i < features.length; i++) {
            // When feature is null, equals(null) is always false, so every item is kept.
            if (!features[i].equals(feature)) {
                // The navigation-bar colouring item is hidden below API 21 (Lollipop).
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && features[i].equals(getString(R.string.premium_feature_colored_navigation_bar)))) {
                    continue;
                }
                premiumDescription.append("\u2605 " + features[i]);
                // The separator depends on the array index, not on how many items are kept: for
                // [A, B, C] with no feature the text is "★ A\n★ B\n★ C".
                if (i < features.length - 1) {
                    premiumDescription.append("\n");
                }
            }
        }
        builder.setPositiveButton(getActivity().getString(R.string.get_premium), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the store page for the package "com.syvefen".
                Utils.openPlayStore(getActivity(), "com.syvefen");
                // Closes the dialog explicitly after handing off to the store.
                dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }
}
