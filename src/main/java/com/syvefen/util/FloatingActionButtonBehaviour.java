/*
 * Moves a FloatingActionsMenu inside a CoordinatorLayout in response to the app bar and to
 * snackbars. The CoordinatorLayout asks layoutDependsOn which siblings to watch and calls
 * onDependentViewChanged whenever one changes; updateTranslation then recomputes the offset for
 * that sibling and applies the sum of both stored offsets as the menu's translation. Each offset
 * lives in a field, so a change in one dependency keeps the other's last value. App bar changes
 * are also posted on the shared bus as an AppBarFractionEvent.
 */
package com.syvefen.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.syvefen.event.AppBarFractionEvent;
import com.syvefen.free.R;

public class FloatingActionButtonBehaviour extends CoordinatorLayout.Behavior {

	private float appBarOffset;
	private float snackbarOffset;

	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
		return isDependency(parent, (FloatingActionsMenu) child, dependency);
	}

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
		return updateTranslation(parent, (FloatingActionsMenu) child, dependency);
	}

	/**
	 * CoordinatorLayout needs this two-argument constructor to create the behaviour when it is
	 * named in a layout attribute.
	 */
	public FloatingActionButtonBehaviour(Context context, AttributeSet attrs) {
		super();
	}

	public boolean isDependency(CoordinatorLayout parent, FloatingActionsMenu child, View dependency) {
		return dependency instanceof AppBarLayout || dependency instanceof Snackbar.SnackbarLayout;
	}

	public boolean updateTranslation(CoordinatorLayout parent, FloatingActionsMenu child, View dependency) {
		if (dependency instanceof AppBarLayout) {
			int bottomMargin = ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).bottomMargin;
			int fabHeight = child.findViewById(R.id.fab_expand_menu_button).getHeight();
			int totalHeight = bottomMargin + fabHeight;

			// Move the menu out of sight in step with the collapsing app bar
			float dependencyFraction = dependency.getY() / dependency.getHeight();
			// The app bar's y goes negative as it collapses, so the fraction runs from 0 to -1 and
			// the offset turns positive: with a 16 px margin, a 56 px button and a half-collapsed
			// bar, the menu shifts down 36 px.
			appBarOffset = -(totalHeight * dependencyFraction);
			BusProvider.getBus().post(new AppBarFractionEvent(dependencyFraction));
		} else if (dependency instanceof Snackbar.SnackbarLayout) {
			// Only a full-width snackbar pushes the menu up
			if (!isNarrowerThanScreen(dependency)) {
				// As the snackbar slides in, its translation falls to 0, so the offset goes from 0
				// to minus its height and lifts the menu by the visible part; min keeps it from
				// pushing the menu down, and a narrow snackbar leaves the last offset in place.
				snackbarOffset = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
			}
		}

		child.setTranslationY(appBarOffset + snackbarOffset);
		return true;
	}

	private boolean isNarrowerThanScreen(View view) {
		Resources resources = view.getContext().getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;

		if (view.getWidth() < screenWidth) {
			return true;
		}
		return false;
	}
}
