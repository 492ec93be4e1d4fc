/*
 * Shows a list of tags in a RecyclerView, each row with its "#"-prefixed name and post count, and
 * posts a TagClickEvent on the shared bus when a row is tapped. setTags swaps in a new list and
 * redraws every row.
 */
package com.syvefen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvefen.free.R;
import com.syvefen.model.Tag;
import com.syvefen.util.BusProvider;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagViewHolder> {

    private List<Tag> tags = new ArrayList<Tag>();
    private Context context;

    public TagAdapter(Context context) {
        super();
        this.context = context;
    }

	/**
	 * Keeps the caller's list itself rather than a copy. Null becomes an empty list, so
	 * getItemCount and binding never see null.
	 */
	public void setTags(List<Tag> tags) {
        if (tags == null) {
            this.tags = new ArrayList<Tag>();
        } else {
            this.tags = tags;
        }

        notifyDataSetChanged();
	}

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.item_tag, parent, false);
        return new TagViewHolder(root);
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        final Tag tag = tags.get(position);

        holder.nameView.setText("#" + tag.name);

        // A count above zero shows, for example, "5 " plus the posts string. Otherwise the view is
        // hidden, which also resets a recycled row.
        if (tag.media_count > 0) {
            holder.mediaCountView.setText(tag.media_count + " " + context.getString(R.string.posts));
            holder.mediaCountView.setVisibility(View.VISIBLE);
        } else {
            holder.mediaCountView.setVisibility(View.GONE);
        }

        // The listener is set again on each bind, so a recycled row posts the tag now bound to it
        // rather than an earlier one.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getBus().post(new TagClickEvent(tag));
            }
        });
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
