/*
 * Lists hashtag search results in a RecyclerView. Each row shows "#" plus the tag name and, when
 * it is positive, the post count with the localized posts label. A tap posts a
 * TagSearchItemClickEvent carrying the tag to the bus from BusProvider, so the handling happens in
 * whatever is registered there, not in the adapter. setItems replaces the list and refreshes every
 * row.
 */
package com.syvefen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvefen.R;
import com.syvefen.model.Tag;
import com.syvefen.util.BusProvider;

import java.util.ArrayList;
import java.util.List;

public class TagSearchAdapter extends RecyclerView.Adapter<TagSearchAdapter.TagViewHolder> {
    private List<Tag> mItems = new ArrayList<>();
    private Context mContext;

    public TagSearchAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the given list by reference. A null list becomes an empty one, so getItemCount returns
     * 0.
     */
    public void setItems(List<Tag> list) {
        if(list == null) {
            mItems = new ArrayList<>();
        } else {
            mItems = list;
        }
        notifyDataSetChanged();
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_tag, viewGroup, false);
        return new TagViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TagViewHolder viewHolder, int i) {
        final Tag tag = mItems.get(i);
        viewHolder.name.setText("#" + tag.name);

        // media_count is a number. The count row is shown only when it is above zero, and both
        // branches set visibility so a recycled row never keeps a stale count.
        if(tag.media_count > 0) {
            // Example: a media_count of 12 gives "12 " followed by the posts string.
            viewHolder.mediaCount.setText(tag.media_count + " " + mContext.getString(R.string.posts));
            viewHolder.mediaCount.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mediaCount.setVisibility(View.GONE);
        }

        // The listener is set on root at every bind, so a recycled row posts its current tag.
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new TagSearchItemClickEvent(tag));
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Bus payload posted from a row tap, carrying the tapped tag.
     */
    public static class TagSearchItemClickEvent {
        public Tag tag;

        public TagSearchItemClickEvent(Tag tag) {
            this.tag = tag;
        }
    }

    /**
     * Row views. The tap is handled by the listener set on root in onBindViewHolder.
     */
    static class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View root;
        TextView name;
        TextView mediaCount;

        public TagViewHolder(View v) {
            super(v);
            root = v;
            name = (TextView) v.findViewById(R.id.tag_name);
            mediaCount = (TextView) v.findViewById(R.id.tag_media_count);
        }

        @Override
        public void onClick(View v) {

        }
    }


}
