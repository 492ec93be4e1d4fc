/*
 * Wires a view group so taps reach a TapListener in one of two modes, chosen by the
 * double-tap-to-like preference, which is read again at each event. When it is on, a
 * GestureDetector fed from the touch listener reports confirmed single taps as onTap and plays a
 * grow-and-fade animation on the given overlay view for double taps. When it is off, the ordinary
 * click listener reports each tap at once.
 */
package com.syvefen.util;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class TapGestures {

	public static void attachTapHandlers(final ViewGroup group, final View view, final TapListener listener) {
		final GestureDetector detector = new GestureDetector(group.getContext(),
		new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent event) {
				if (Preferences.isDoubleTapToLikeEnabled(group.getContext())) {
					view.setAlpha(0f);
					view.setScaleX(0.5f);
					view.setScaleY(0.5f);
					view.animate()
					.withStartAction(new Runnable() {
						@Override
						public void run() {
							view.setVisibility(View.VISIBLE);
						}
					})
					.alpha(0.9f)
					.scaleX(1.0f)
					.scaleY(1.0f)
					.setDuration(300)
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							listener.onDoubleTapAnimationEnd();
						}
					})
					.start();

					// The fade-out is timed from the double tap, so the overlay stays fully shown
					// for about 700 ms after the 300 ms fade-in ends.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							view.animate()
							.withEndAction(new Runnable() {
								@Override
								public void run() {
									view.setVisibility(View.GONE);
								}
							})
							.alpha(0.0f)
							.scaleX(0.5f)
							.scaleY(0.5f)
							.setDuration(300)
							.start();
						}
					}, 1000);
				}
				return super.onDoubleTap(event);
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (Preferences.isDoubleTapToLikeEnabled(group.getContext())) {
					listener.onTap();
				}
				return super.onSingleTapConfirmed(e);
			}
		});

		group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Preferences.isDoubleTapToLikeEnabled(group.getContext())) {
					listener.onTap();
				}
			}
		});

		group.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				// Returning false leaves the event to the group's normal handling, which is what
				// lets the click listener still fire.
				return false;
			}
		});
	}

}
