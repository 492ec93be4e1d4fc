package com.syvefen.fragment.search;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.syvefen.activity.TagHolder;
import com.syvefen.activity.TagListHolder;
import com.syvefen.adapter.TagAdapter;
import com.syvefen.adapter.TagClickEvent;
import com.syvefen.free.R;
import com.syvefen.util.BusProvider;
import com.squareup.otto.Subscribe;

/**
 * This {@link Fragment} is used to display the search results for a tag search. The search result data is received via
 * the {@link Bus}
 * 该 {@link Fragment} 用于显示搜索标签的搜索结果。搜索结果数据通过 {@link Bus} 接收。
 */
public class TagSearchFragment extends AbstractSearchFragment {

    private TagAdapter tagAdapter;

    @Override
    protected void setupViews(View v) {
        // super must run first, since recyclerView and layoutManager are still null before it
        // returns.
        super.setupViews(v);
        tagAdapter = new TagAdapter(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(tagAdapter);

        // The grid only exists when user_columns is greater than 1. For example, user_columns 1
        // with tag_columns 3 still gives a single-column list, because tag_columns is then never
        // read.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanCount(getResources().getInteger(R.integer.tag_columns));
        }
    }

    /**
     * This method is called when receiving search result data via {@link Bus}. It displays the tags in the fragment.
     * 通过 {@link Bus} 接收到搜索结果数据时调用此方法。它在 fragment 中显示标签。
     *
     * @param result Received data
     *               接收到的数据
     */
    @Subscribe
    public void onSearchResult(TagListHolder result) {
        tagAdapter.setTags(result.tags);
    }

    /**
     * Called when an item in the list is clicked. Posts a {@link TagHolder} with the clicked tag via the {@link Bus}.
     * 在列表中点击条目时调用。通过 {@link Bus} 发送包含被点击标签的 {@link TagHolder}。
     *
     * @param click Click event
     *              点击事件
     */
    @Subscribe
    public void onTagClick(TagClickEvent click) {
        // A new TagHolder is built on every click, with the clicked tag taken straight from the
        // event.
        BusProvider.getBus().post(new TagHolder(click.tag));
    }
}
