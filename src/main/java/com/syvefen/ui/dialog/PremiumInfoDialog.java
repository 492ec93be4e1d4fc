/*
 * Lists the premium features in a dialog, with a button that opens the store listing for
 * com.syvefen. When built with a feature name, the header names that feature and the list leaves
 * it out. Otherwise the header is a bold generic title. Each entry comes from the premium_features
 * array, shown with a star prefix.
 */
package com.syvefen.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvefen.free.R;
import com.syvefen.util.AppUtils;

public class PremiumInfoDialog extends DialogFragment {

    public static PremiumInfoDialog newInstance() {
        return new PremiumInfoDialog();
    }

    /**
     * The feature name goes into arguments; onCreateDialog uses it for the header and to skip that
     * list entry.
     */
    public static PremiumInfoDialog newInstanceWithFeature(String feature) {
        PremiumInfoDialog dialog = new PremiumInfoDialog();

        Bundle bundle = new Bundle();
        bundle.putString("feature", feature);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        /* Content View */
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_premium_info, null);
        builder.setView(root);

        TextView headerView = (TextView)root.findViewById(R.id.premium_header);
        TextView descriptionView = (TextView)root.findViewById(R.id.premium_description);

        String feature = null;
        if(null != getArguments() && getArguments().containsKey("feature")) {
            /* If dialog was called because of a premium feature */
            feature = getArguments().getString("feature");
            // is_a_premium_feature is a format string: feature fills its placeholder, and the
            // result is parsed as HTML before premium_also_includes is appended.
            headerView.append(Html.fromHtml(String.format(getString(R.string.is_a_premium_feature) + " ", feature)));
            headerView.append(getString(R.string.premium_also_includes));

        } else {
            /* No specific feature given */
            headerView.setTypeface(descriptionView.getTypeface(), Typeface.BOLD);
            // The header copies the description's typeface, made bold, because no single feature
            // is being named.
            headerView.append(getString(R.string.premium_features));
        }

        /* Show premium features in a list */
        String[] premiumFeatures = getResources().getStringArray(R.array.premium_features);
        for (int i = 0; i < premiumFeatures.length; i++) {
            // Skips the feature already named in the header. When feature is null, equals is false
            // for every entry, so all entries are listed.
            if(!premiumFeatures[i].equals(feature)) {
                // Below LOLLIPOP the colored navigation bar entry is left out of the list.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && premiumFeatures[i].equals(getString(R.string.premium_feature_colored_navigation_bar)))
                    continue;

                descriptionView.append("\u2605 " + premiumFeatures[i]);
                // A newline follows every listed entry except the one at the last array index; for
                // example, with three entries, only indices 0 and 1 get one.
                if(i < premiumFeatures.length - 1) descriptionView.append("\n");
            }
        }

        /* Buttons */
        builder.setPositiveButton(getActivity().getString(R.string.get_premium), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.openPlayStore(getActivity(), "com.syvefen");
                dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }
}
