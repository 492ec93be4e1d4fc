/*
 * Attaches gesture handling to a view group. When the double-tap setting is on, a double tap plays
 * a like animation on an indicator view and reports onLike, and a confirmed single tap reports
 * onSingleTap. When the setting is off, plain clicks go straight to onSingleTap instead. The
 * setting is read on every gesture, so changing it takes effect without attaching again. Touches
 * are fed to a GestureDetector but never consumed, so the click listener still receives them.
 */
package com.syvefen.util;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class DoubleTapToLike {
    private static final long DURATION_ANIMATION = 300;
    private static final float FROM_SCALE = 0.5f;
    private static final float TO_SCALE = 1.0f;
    private static final float FROM_ALPHA = 0.0f;
    private static final float TO_ALPHA = 0.9f;
    /**
     * Measured from the double tap until the fade-out starts; the 300 ms grow-in falls within it,
     * so the indicator rests fully shown for about 700 ms.
     */
    private static final long DURATION_STILL = 1000;

    public static void addTo(final ViewGroup viewGroup, final View indicator, final Listener listener) {

        final GestureDetector gestureDetector = new GestureDetector(viewGroup.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (Settings.isDoubleTapToLikeEnabled(viewGroup.getContext())) {
                    // Resetting to the start state makes a repeated double tap replay the
                    // animation from small and transparent.
                    indicator.setAlpha(FROM_ALPHA);
                    indicator.setScaleX(FROM_SCALE);
                    indicator.setScaleY(FROM_SCALE);
                    // onLike fires only when the grow-in ends, about 300 ms after the tap.
                    indicator.animate()
                            .withStartAction(new Runnable() {
                                @Override
                                public void run() {
                                    indicator.setVisibility(View.VISIBLE);
                                }
                            })
                            .alpha(TO_ALPHA)
                            .scaleX(TO_SCALE)
                            .scaleY(TO_SCALE)
                            .setDuration(DURATION_ANIMATION)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onLike();
                                }
                            })
                            .start();
                    // The fade-out is timed from the tap rather than from the end of the grow-in.
                    // new Handler() binds to the looper of the calling thread, which is the thread
                    // delivering the touch events.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            indicator.animate()
                                    .withEndAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Setting GONE after the fade-out means the hidden
                                            // indicator takes no layout space.
                                            indicator.setVisibility(View.GONE);
                                        }
                                    })
                                    .alpha(FROM_ALPHA)
                                    .scaleX(FROM_SCALE)
                                    .scaleY(FROM_SCALE)
                                    .setDuration(DURATION_ANIMATION)
                                    .start();
                        }
                    }, DURATION_STILL);

                }

                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This callback waits until a second tap is ruled out, so a double tap is never
                // also reported as a single tap.
                if (Settings.isDoubleTapToLikeEnabled(viewGroup.getContext())) {
                    listener.onSingleTap();
                }
                return super.onSingleTapConfirmed(e);
            }
        });

        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the setting on, confirmed single taps already report the tap, so a click is
                // passed on only when the setting is off.
                if (!Settings.isDoubleTapToLikeEnabled(viewGroup.getContext())) {
                    listener.onSingleTap();
                }
            }
        });

        viewGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning false leaves the event unconsumed, so the view's own click handling,
                // and the listener above, still run.
                return false;
            }
        });
    }

    /**
     * A concrete class with empty methods, so callers override only the callbacks they need.
     */
    public static class Listener {
        public void onLike() {

        }

        public void onSingleTap() {

        }
    }
}
