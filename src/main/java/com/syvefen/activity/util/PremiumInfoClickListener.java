/*
 * Click listener that opens PremiumInfoFragment as a dialog tagged "dialog", through the delegate
 * activity's framework fragment manager, and passes it the text of R.string.nearby.
 */
package com.syvefen.activity.util;

import android.app.DialogFragment;
import android.view.View;

import com.syvefen.R;
import com.syvefen.fragment.dialog.PremiumInfoFragment;

class PremiumInfoClickListener implements View.OnClickListener {
    final AdDelegate delegate;

    PremiumInfoClickListener(AdDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        DialogFragment fragment = PremiumInfoFragment.newInstance(delegate.mActivity.getString(R.string.nearby));
        fragment.show(delegate.mActivity.getFragmentManager(), "dialog");
    }
}
