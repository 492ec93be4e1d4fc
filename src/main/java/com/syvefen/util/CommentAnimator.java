/*
 * Rotates the comment shown in each feed row, swapping it every six seconds with a fade-out and
 * fade-in on one shared Handler. addAnimation stores one UpdateCommentRunnable per adapter
 * position and posts it. Each run shows the comment at its index, steps the index backward with
 * wraparound and reposts itself. removeAnimation cancels and forgets one position, while
 * removeAllCallbacks clears everything queued on the Handler, including anything posted there by
 * other code.
 */
package com.syvefen.util;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvefen.R;
import com.syvefen.model.Comment;
import com.syvefen.model.Media;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class CommentAnimator {

    private static final int CHANGE_COMMENT_INTERVAL_IN_MILLSECONDS = 6000;
    private Context mContext;
    private Handler mHandler;
    private Transformation mCropCircleTransformation;
    /**
     * Keyed by adapter position, so adding a position that is already present replaces its entry
     * in the map.
     */
    private SparseArray<UpdateCommentRunnable> mRunnables = new SparseArray<>();

    public CommentAnimator(Context context, Handler mHandler){
        this.mContext = context;
        this.mHandler = mHandler;
        this.mCropCircleTransformation = new CropCircleTransformation(mContext);
    }
    public void removeAllCallbacks(){
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Java's % keeps the dividend's sign, so negatives are shifted into range: modulo(-1, 5) gives
     * -1 % 5 = -1, plus 5 = 4. A divisor of zero throws ArithmeticException.
     */
    public int modulo(int dividend, int divisor) {
        int mod = dividend % divisor;
        if (mod < 0) mod += divisor;
        return mod;
    }

    /**
     * Fades the row out over 500 ms and fills in the new comment only when that finishes, so the
     * old text never changes while visible. It then fades back in over 200 ms after a further 500
     * ms delay.
     */
    private void animateCommentView(final View view, final Comment comment){
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(500);
        final View mRoot = view.findViewById(R.id.comment_item_root);
        mRoot.startAnimation(fadeOut);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                setComment(comment, view);
                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setStartOffset(500);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setDuration(200);
                mRoot.startAnimation(fadeIn);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    private void setComment(final Comment comment, View view){
        TextView comment_user = (TextView) view.findViewById(R.id.comment_item_user);
        TextView comment_text = (TextView) view.findViewById(R.id.comment_item_text);
        ImageView comment_thumb = (ImageView)view.findViewById(R.id.comment_item_user_thumbnail);

        comment_user.setText(comment.from.username);
        comment_text.setText(comment.text);
        Picasso.with(mContext).load(comment.from.profile_picture)
                .fit().transform(mCropCircleTransformation).into(comment_thumb);
    }

    public void removeAnimation(int positon){
        mHandler.removeCallbacks(mRunnables.get(positon));
        mRunnables.remove(positon);
    }

    public void addAnimation(View view, Media media, int position) {
        // The first swap shows the second-to-last comment. With five comments the runs show
        // indices 3, 2, 1, 0, 4, 3 and so on.
        mRunnables.put(position, new UpdateCommentRunnable(view, media, media.comments.data.size() - 2));
        mHandler.postDelayed(mRunnables.get(position), CHANGE_COMMENT_INTERVAL_IN_MILLSECONDS);
    }

    /**
     * Inner class, so each run uses the enclosing animator's Handler and animation helpers.
     */
    public class UpdateCommentRunnable implements Runnable{
        View view;
        Media media;
        int commentIdx;
        public UpdateCommentRunnable(View view, Media media, int commentIdx){
            this.view = view;
            this.media = media;
            this.commentIdx = commentIdx;
        }
        public void run() {
            Comment comment = media.comments.data.get(commentIdx);
            animateCommentView(view, comment);
            // The list size is read on every run, so wraparound follows the current number of
            // comments.
            commentIdx = modulo(commentIdx - 1, media.comments.data.size());
            // Reposting keeps the cycle going until removeAnimation or removeAllCallbacks cancels
            // it.
            mHandler.postDelayed(this, CHANGE_COMMENT_INTERVAL_IN_MILLSECONDS);
        }
    }
}
