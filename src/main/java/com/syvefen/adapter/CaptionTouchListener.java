/*
 * Makes clickable spans in a caption TextView respond to touch. It maps the touch point to a
 * character offset in the text and calls the span found at that offset.
 */
package com.syvefen.adapter;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

class CaptionTouchListener implements View.OnTouchListener {
    final FeedAdapter adapter;

    CaptionTouchListener(FeedAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TextView widget = (TextView) v;
        CharSequence text = widget.getText();
        Spannable buffer = Spannable.Factory.getInstance()
                .newSpannable(text);

        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns view coordinates into layout coordinates by removing padding and adding
            // scroll; a touch at x=50 with 10 px left padding and no scroll maps to x=40.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off,
                    ClickableSpan.class);

            // A span claims both the down and the up event so the gesture stays with this view,
            // but onClick runs only on the up event. Touches that miss every span return false and
            // are not consumed.
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                }

                return true;
            }
        }

        return false;
    }
}
