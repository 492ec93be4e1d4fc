/*
 * Holds one comment row's views so getView looks them up only once per row.
 */
package com.syvefen.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CommentViewHolder {

    public View root;
    public TextView text;
    public ImageView profileImage;

}
