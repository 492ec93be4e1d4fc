/*
 * Receives an asynchronously generated palette for one of two targets. For an ImageTarget it
 * passes the palette to the media fragment's applyPalette, which handles null and detachment
 * itself. For a CoverPhotoTarget it tints that fragment's overlay and navigation bar, and the
 * header outside the light theme, with a dark palette color.
 */
package com.syvefen.fragment;

import android.support.v7.graphics.Palette;

import com.syvefen.free.R;
import com.syvefen.util.AppUtils;
import com.syvefen.util.Preferences;
import com.syvefen.util.ThemeUtils;

class PaletteCallback implements Palette.PaletteAsyncListener {

    final ImageTarget target;
    final CoverPhotoTarget coverTarget;

    PaletteCallback(ImageTarget target) {
        this.target = target;
        this.coverTarget = null;
    }

    PaletteCallback(CoverPhotoTarget target) {
        this.target = null;
        this.coverTarget = target;
    }

    @Override
    public void onGenerated(Palette palette) {
        if (coverTarget == null) {
            target.fragment.applyPalette(palette);
            return;
        }
        CoverPhotoTarget target = coverTarget;
        // The cover path stops if its fragment is detached or no palette was generated.
        if (!target.fragment.isAdded() || palette == null) {
            return;
        }
        int defaultColor = ThemeUtils.getThemeAttrData(
                target.fragment.header.getContext(),
                R.attr.colorPrimary);
        int color = AppUtils.getDarkPaletteColor(palette, defaultColor);
        // In the light theme the header keeps its background; only the overlay and navigation bar
        // are tinted.
        if (!Preferences.isLightTheme(target.fragment.getActivity())) {
            target.fragment.header.setBackgroundColor(color);
        }
        target.fragment.overlay.setBackgroundColor(color);
        ThemeUtils.applyNavigationBarColor(target.fragment.getActivity(), color);
    }
}
