/*
 * Fills a list widget with comment preview rows. Each row shows the commenter's round profile
 * picture next to the username in its own text style, followed by the comment text. setItems
 * copies the given comments into the adapter's own list. getView then maps every row position onto
 * that list and reuses row views through a ViewHolder stored in the view's tag.
 */
package com.syvefen.adapter;

import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvefen.R;
import com.syvefen.model.Comment;
import com.syvefen.transformation.RoundTransformation;
import com.syvefen.util.RoundOutlineProvider;
import com.syvefen.util.ThemeUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a fixed number of rows by cycling through the comment list. An empty list shows no rows,
 * because the row index is taken modulo its size.
 */
public class CommentPreviewAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The adapter owns this list: setItems replaces its contents, and the reference itself is
     * never replaced.
     */
    private List<Comment> mItems = new ArrayList<>();
    private LayoutInflater mInflater;
    private Transformation mTransformation;
    /**
     * Stays null below API 21, where views have no outline providers, and getView uses it only on
     * API 21 and above.
     */
    private ViewOutlineProvider mOutlineProvider;


    public CommentPreviewAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mTransformation = new RoundTransformation(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mOutlineProvider = new RoundOutlineProvider();
        }
    }

    /**
     * Copies the caller's list instead of keeping it, so later changes to commentList do not reach
     * the adapter. commentList must not be null, because addAll throws on null.
     */
    public void setItems(List<Comment> commentList) {
        mItems.clear();
        mItems.addAll(commentList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.isEmpty() ? 0 : 20; // Fixed count; positions wrap around the comment list
    }

    @Override
    public Comment getItem(int position) {
        // Wraps positions the same way getView does. On an empty list mod divides by zero and
        // throws, but getCount is 0 then, so the list view does not ask.
        return mItems.get(mod(position, mItems.size()));
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_comment_preview, parent, false);
            holder = new ViewHolder();

            holder.root = convertView.findViewById(R.id.comment_item_root);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.profileImage = (ImageView) convertView.findViewById(R.id.profile_image);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.profileImage.setOutlineProvider(mOutlineProvider);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The position wraps over the items. With 5 comments, row 7 shows comment 2.
        Comment data = mItems.get(mod(position, mItems.size()));

        // The placeholder is set by hand because the request uses noPlaceholder(), which leaves
        // the view's current drawable in place while loading. Without this step, a reused row
        // would keep showing the previous profile picture until the new one arrives.
        holder.profileImage.setImageResource(ThemeUtils.getThemeResource(mContext, R.attr.profileImagePlaceholder));
        // fit() sizes the image to the view, so the load waits until the view is measured, and the
        // round transformation is applied to the result.
        Picasso
                .with(parent.getContext())
                .load(data.from.profile_picture)
                .fit()
                .transform(mTransformation)
                .noPlaceholder()
                .into(holder.profileImage);

        setComment(holder.text, data.from.username, data.text);

        return convertView;
    }

    /**
     * Example: mod(-3, 5) gives (-3 % 5 + 5) % 5 = (-3 + 5) % 5 = 2, where plain % would give -3.
     */
    private int mod(int x, int modulo) { // Always positive modulo
        return (x % modulo + modulo) % modulo;
    }

    private void setComment(TextView textView, String username, String comment) {
        SpannableStringBuilder textBuilder = new SpannableStringBuilder();

        textBuilder.append(username);
        textBuilder.append(" ");
        textBuilder.append(comment);
        // Only the username part, from 0 to username.length(), gets the username style. For "anna"
        // + " " + "nice" that is characters 0 to 3, which leaves the space and the comment plain.
        textBuilder.setSpan(new TextAppearanceSpan(mContext, R.style.TextAppearance_Instagram_Username), 0, username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(textBuilder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Cached child views of one row, stored as the row view's tag.
     */
    public static class ViewHolder {
        public View root;
        public TextView text;
        public ImageView profileImage;
    }

}
