/*
 * Shows a grid of media for one hashtag, reusing the grid and adapter of DiscoverFragment. The Tag
 * travels as JSON in the fragment arguments and is read back in onCreateView before the base view
 * is built. load fetches pages from the API, using the adapter's pagination cursor. Cached pages
 * posted on the bus are handled by onLoadData and feed the same onItemsLoaded path.
 */
package com.syvefen.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.syvefen.activity.MediumDetailActivity;
import com.syvefen.api.APIService;
import com.syvefen.api.ServiceCallback;
import com.syvefen.data.MediaDataHolder;
import com.syvefen.model.Media;
import com.syvefen.model.ServiceResponse;
import com.syvefen.model.Tag;
import com.syvefen.util.BusProvider;
import com.squareup.otto.Subscribe;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TagsFragment extends DiscoverFragment
{
	private static final String ARG_TAG = "tag";

	private Tag mTag;

	public TagsFragment()
	{
		super();
	}

	public static TagsFragment newInstance( Tag tag )
	{
		TagsFragment fragment = new TagsFragment();

		Bundle args = new Bundle();
		// The Tag is stored as a JSON string in the argument Bundle; initData parses it back with
		// Gson.
		args.putString( ARG_TAG, new Gson().toJson( tag ) );
		fragment.setArguments( args );

		return fragment;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Must run before the lines below, since they read mTag.
		initData();
		View view = super.onCreateView( inflater, container, savedInstanceState );
		// Labels the adapter's data holder so that holders posted back on the bus are accepted by
		// onLoadData.
		mAdapter.mMediaDataHolder.source = "tag_grid_cache";
		mAdapter.mMediaDataHolder.tag = mTag.name;
		view.setPadding( 0, 0, 0, 0 );
		return view;
	}

	private void initData()
	{
		mTag = new Gson().fromJson( getArguments().getString( ARG_TAG ), Tag.class );
	}

	@Override
	public void onActivityCreated( @Nullable Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );
		getActivity().setTitle( "#" + mTag.name );
	}

	@Override
	public void load()
	{
		super.load();

		// An empty id asks for the first page; once pagination reports a next id, that cursor asks
		// for the following page.
		String nextId = "";

		if ( mAdapter.getPagination() != null && mAdapter.getPagination().hasNextId() )
			nextId = mAdapter.getPagination().next_max_id;

		APIService.getInstance( getActivity() )
		          .getService()
		          .tags( mTag.name, nextId, new ServiceCallback<ServiceResponse<List<Media>>>( getActivity() )
		          {
			          @Override
			          public void success( ServiceResponse<List<Media>> listServiceResponse, Response response )
			          {
				          // The reply can arrive after the fragment has left its activity, and
				          // then it is dropped.
				          if ( TagsFragment.this.getActivity() == null )
					          return;

				          mAdapter.setPagination( listServiceResponse.pagination );
				          onItemsLoaded( listServiceResponse.data );
			          }

			          @Override
			          public void failure( RetrofitError error )
			          {
				          super.failure( error );
				          onItemsLoaded( null );
			          }
		          } );
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Bus events reach this fragment only between onStart and onStop.
		BusProvider.getInstance().register( this );
	}

	@Override
	public void onStop()
	{
		super.onStop();
		BusProvider.getInstance().unregister( this );
	}

	@Subscribe
	public void onLoadData( MediaDataHolder holder )
	{
		// Holders whose source is anything other than "tag_grid_cache" are ignored.
		if ( holder.source.equals( "tag_grid_cache" ) )
		{
			mAdapter.setPagination( holder.pagination );
			onItemsLoaded( holder.data );
		}
	}

	@Subscribe
	public void onScrollEvent( MediumDetailActivity.ScrollEvent event )
	{
		mGridView.scrollToPosition( event.getPosition() + 3 );
	}
}
