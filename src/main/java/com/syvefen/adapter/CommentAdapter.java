/*
 * Fills a list with comment preview rows, each with a circular profile picture and the commenter's
 * name in a username style followed by the comment text. setComments replaces the whole data set
 * and refreshes the list. getView recycles rows through a CommentViewHolder kept in the view's
 * tag, and wraps positions so every position within the fixed count maps to a stored comment.
 */
package com.syvefen.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.syvefen.free.R;
import com.syvefen.model.Comment;
import com.syvefen.transform.CircleTransformation;
import com.syvefen.util.CircleOutlineProvider;
import com.syvefen.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private Transformation transformation;
    private ViewOutlineProvider outlineProvider;

    private List<Comment> comments = new ArrayList<>();


    public CommentAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The same transformation instance is reused for every row's profile picture request.
        this.transformation = new CircleTransformation(context);

        // The outline provider is created only on API 21 and later; elsewhere it stays null, and
        // getView reads it only under the same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            outlineProvider = new CircleOutlineProvider();
        }
    }

    /**
     * The comments are copied into the adapter's own list, so later changes to the caller's list
     * show up only after the next call; a null list throws from addAll.
     */
    public void setComments(List<Comment> comments) {
        this.comments.clear();
        this.comments.addAll(comments);
        this.notifyDataSetChanged();
    }

    /**
     * Fixed at 20 once comments are loaded, and 0 without any; getView wraps positions to fit.
     */
    @Override
    public int getCount() {
        return comments.isEmpty() ? 0 : 20;
    }

    /**
     * Expects a position below the number of stored comments; unlike getView, this method does not
     * wrap.
     */
    public Comment getComment(int position) {
        return comments.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CommentViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.item_comment_preview, parent, false);

            holder = new CommentViewHolder();
            holder.root = view.findViewById(R.id.comment_item_root);
            holder.text = (TextView) view.findViewById(R.id.text);
            holder.profileImage = (ImageView) view.findViewById(R.id.profile_image);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.profileImage.setOutlineProvider(outlineProvider);
            }

            view.setTag(holder);
        } else {
            holder = (CommentViewHolder) view.getTag();
        }

        // Data binding
        int dataPosition = wrapIndex(position, comments.size());
        Comment comment = comments.get(dataPosition);

        // The placeholder is set before the load so a recycled row drops the previous comment's
        // picture.
        holder.profileImage.setImageResource(ThemeUtils.getThemeAttrResourceId(context, R.attr.profileImagePlaceholder));

        Glide
                .with(parent.getContext())
                .load(comment.from.profile_picture)
                .bitmapTransform(transformation)
                .into(holder.profileImage);

        bindCaption(holder.text, comment.from.username, comment.text);

        return view;
    }

    /**
     * Wraps the index allowing cycling through the data set, since {@link #getCount()} reports a
     * fixed number of items.
     */
    private int wrapIndex(int index, int total) {
        // Adding total after the first modulo keeps the result non-negative. With total 3, index 7
        // gives 7%3+3=4, then 4%3=1, and index -1 gives -1+3=2, then 2. A total of 0 would divide
        // by zero, but getCount reports no rows in that case.
        index = index % total + total;
        return index % total;
    }

    private void bindCaption(TextView text, String username, String caption) {
        SpannableStringBuilder span = new SpannableStringBuilder();
        span.append(username);

        span.append(" ");
        span.append(caption);

        // Only offsets 0 up to the username's length get the username appearance; the space and
        // the caption keep the TextView's own style.
        span.setSpan(
                new TextAppearanceSpan(context, R.style.TextAppearance_Instagram_Username), 0, username.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        text.setText(span, TextView.BufferType.SPANNABLE);
    }

}
