/*
 * Comment send button built on ViewAnimator with three states: 0 and 2 enable it, and 1 disables
 * it and schedules a return to 0 after 2 s through ResetStateRunnable. Each state change sets its
 * own slide animations and then calls showNext. showNext moves one child forward whatever the
 * target state, so callers must step the states in the order of the inflated layout's children for
 * the shown child to match.
 */
package com.syvefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.syvefen.free.R;
import com.syvefen.util.Preferences;
import com.syvefen.util.ThemeUtils;

public class SendCommentButton extends ViewAnimator {

    private int currentState;
    /**
     * One instance is kept so onDetachedFromWindow removes exactly the callback posted in
     * setCurrentState.
     */
    private Runnable resetStateRunnable = new ResetStateRunnable(this);

    public SendCommentButton(Context context) {
        super(context);
        initView();
    }

    public SendCommentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View root = LayoutInflater.from(getContext())
                .inflate(R.layout.view_send_comment_button, this, true);
        // Both icons get the same tint: grey on the dark theme, the theme's colorPrimary
        // otherwise.
        int color = Preferences.isDarkTheme(getContext()) ? getResources().getColor(R.color.grey) :
                ThemeUtils.getThemeAttrData(getContext(), R.attr.colorPrimary);
        ((ImageView) root.findViewById(R.id.send)).setColorFilter(color);
        ((ImageView) root.findViewById(R.id.done)).setColorFilter(color);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A done state whose reset was dropped at detach goes back to send here, child and all;
        // other states keep the child they show.
        if (currentState == 1) {
            setCurrentState(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the pending reset keeps it from running on a detached view; currentState stays
        // 1 for onAttachedToWindow to handle.
        removeCallbacks(resetStateRunnable);
        super.onDetachedFromWindow();
    }

    public void setCurrentState(int state) {
        // Setting the current state again does nothing, so no extra showNext happens. Values other
        // than 0, 1 and 2 still update currentState and advance the child, but keep the previous
        // animations.
        if (state != currentState) {
            currentState = state;
            if (state == 1) {
                setEnabled(false);
                // go back to the send state after 2s
                postDelayed(resetStateRunnable, 2000);
                // The animations are set before showNext so this transition uses them.
                setInAnimation(getContext(), R.anim.slide_in_done);
                setOutAnimation(getContext(), R.anim.slide_out_progress);
            } else if (state == 0) {
                setEnabled(true);
                setInAnimation(getContext(), R.anim.slide_in_send);
                setOutAnimation(getContext(), R.anim.slide_out_done);
            } else if (state == 2) {
                setEnabled(true);
                setInAnimation(getContext(), R.anim.slide_in_progress);
                setOutAnimation(getContext(), R.anim.slide_out_send);
            }
            showNext();
        }
    }
}
