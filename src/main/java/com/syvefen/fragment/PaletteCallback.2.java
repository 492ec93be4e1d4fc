package com.syvefen.fragment;

import android.support.v7.graphics.Palette;

import com.syvefen.free.R;
import com.syvefen.util.AppUtils;
import com.syvefen.util.Preferences;
import com.syvefen.util.ThemeUtils;

class PaletteCallback implements Palette.PaletteAsyncListener {

    final CoverPhotoTarget target;

    PaletteCallback(CoverPhotoTarget target) {
        this.target = target;
    }

    @Override
    public void onGenerated(Palette palette) {
        // The colour falls back to the theme colorPrimary. The light theme keeps its white header,
        // while the overlay and navigation bar always take the colour. Returns early if detached
        // or the palette is null.
        if (!target.fragment.isAdded() || palette == null) {
            return;
        }
        int defaultColor = ThemeUtils.getThemeAttrData(
                target.fragment.header.getContext(),
                R.attr.colorPrimary);
        int color = AppUtils.resolveAttrValue(palette, defaultColor);
        if (!Preferences.isLightTheme(target.fragment.getActivity())) {
            target.fragment.header.setBackgroundColor(color);
        }
        target.fragment.overlay.setBackgroundColor(color);
        ThemeUtils.applyNavigationBarColor(target.fragment.getActivity(), color);
    }
}
