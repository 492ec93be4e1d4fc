package com.syvefen.fragment.search;

import android.view.View;

import com.syvefen.activity.UserListHolder;
import com.syvefen.adapter.UserAdapter;
import com.syvefen.adapter.UserNoFollowAdapter;
import com.squareup.otto.Subscribe;

/**
 * This {@link Fragment} is used to display the search results for a user search. The search result data is received via
 * the {@link com.squareup.otto.Bus}
 * 该 {@link Fragment} 用于显示搜索用户的搜索结果。搜索结果通过 {@link com.squareup.otto.Bus} 接收。
 */
public class UserSearchFragment extends AbstractSearchFragment {

	/**
	 * Declared as UserAdapter but always built as UserNoFollowAdapter. Only UserAdapter methods
	 * are used on it here.
	 */
	private UserAdapter adapter;

	@Override
	protected void setupViews(View v) {
		super.setupViews(v);

		adapter = new UserNoFollowAdapter(getActivity());
		// Unlike the tag list, the span count is not overridden, so a grid here keeps the
		// user_columns count.
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * This method is called when receiving search result data via {@link com.squareup.otto.Bus}. It displays the users in the fragment.
	 * 通过 {@link com.squareup.otto.Bus} 接收到搜索数据时调用此方法。它在 fragment 中显示用户。
	 *
	 * @param result Received data
	 *               接收到的数据
	 */
	@Subscribe
	public void onSearchResult(UserListHolder result) {
		adapter.setUsers(result.users);
	}

}
