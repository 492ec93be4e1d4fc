/*
 * Looks up a tag row's name and count views once, when the holder is created, so TagAdapter can
 * bind without searching the view tree again. Its own onClick does nothing; taps go to the
 * listener TagAdapter sets on root.
 */
package com.syvefen.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syvefen.free.R;

class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    View root;
    TextView nameView;
    TextView mediaCountView;

    public TagViewHolder(View root) {
        super(root);

        this.root = root;

        this.nameView = (TextView) root.findViewById(R.id.tag_name);
        this.mediaCountView = (TextView) root.findViewById(R.id.tag_media_count);
    }

    @Override
    public void onClick(View v) {
    }

}
