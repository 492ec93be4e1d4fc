package com.syvefen.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

	private int spanCount;
	private int spacing = AppUtils.dpToPx(2);
	/**
	 * Whether the item before the one being offset is in the left column. Set from the position
	 * on each call, since items are not always offset in order.
	 */
	private boolean isLeftColumn = false;

	public GridSpacingDecoration(int spanCount) {
		this.spanCount = spanCount;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
	                           RecyclerView.State state) {
		// Example: width 300, 3 columns, spacing 2 gives 296, so columns are 98 wide and shift is
		// 100 - 98 = 2.
		final float augmentedParentWidth = parent.getWidth() - (spacing * (spanCount - 1));
		final int columnWidth = (int) (augmentedParentWidth / spanCount);
		// Space each column already has to give up so that all columns end up equally wide
		final int shift = (parent.getWidth() / spanCount) - columnWidth;

		RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

		int childIndex = params.getViewAdapterPosition();
		isLeftColumn = (childIndex - 1) % spanCount == 0;
		// The first row gets no top gap.
		if (childIndex < spanCount) {
			outRect.top = 0;
		} else {
			outRect.top = spacing;
		}

		// Outer columns keep their outer edge flush and give up shift only on the inner side.
		if (childIndex % spanCount == 0) {
			outRect.left = 0;
			outRect.right = shift;

			isLeftColumn = true;
		} else if ((childIndex + 1) % spanCount == 0) {
			isLeftColumn = false;
			outRect.right = 0;
			outRect.left = shift;
		} else if (isLeftColumn) {
			isLeftColumn = false;
			outRect.left = spacing - shift;
			if ((childIndex + 2) % spanCount == 0) {
				outRect.right = spacing - shift;
			} else {
				outRect.right = spacing / 2;
			}
		} else {
			if ((childIndex + 2) % spanCount == 0) {
				isLeftColumn = false;
				outRect.left = spacing / 2;
				outRect.right = spacing - shift;
			} else {
				isLeftColumn = false;
				outRect.left = spacing / 2;
				outRect.right = spacing / 2;
			}
		}

		outRect.bottom = 0;
	}
}
