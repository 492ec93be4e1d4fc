/*
 * Fetches popular media each time the view is created and shows them as a grid, or shows the empty
 * view when the answer is empty or the request fails. When the list is long, it is trimmed so the
 * last grid row is full. Tapping a tile opens the detail activity with that medium as JSON and
 * uses a shared-element transition from the tapped tile. If the tile shows a bitmap, that bitmap
 * is first handed to the application object.
 */
package com.syvefen.fragments;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.syvefen.App;
import com.syvefen.R;
import com.syvefen.activities.MediumDetailActivity;
import com.syvefen.adapter.GridAdapter;
import com.syvefen.api.APIService;
import com.syvefen.model.Media;
import com.syvefen.model.ServiceResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WhatsHotFragment extends BaseFragment {

    private static final String TAG = WhatsHotFragment.class.getSimpleName();
    private GridView mGridView;
    private View mEmptyView;

    @Override
    public  View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                            final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_whats_hot, container, false);

        mGridView = (GridView)view.findViewById(R.id.grid);
        mEmptyView = view.findViewById(R.id.empty);

        // The request starts before the view is returned; the callback only touches the grid and
        // empty views held in the fields.
        load();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.whats_hot);
    }

    public void load() {
        APIService.getInstance(getActivity()).getService().popular(new Callback<ServiceResponse<List<Media>>>() {
            @Override
            public void success(ServiceResponse<List<Media>> listServiceResponse, Response response) {
                // mod stays 0 for 50 or fewer items, so then every item is shown.
                int mod = 0;
                int count = listServiceResponse.data.size();
                if (count == 0) {
                    mGridView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mGridView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    if(count > 50) { // If there're to many elements, remove the last row to fit width.
                        // For example, 53 items in 3 columns gives mod 2, so the adapter shows 51
                        // items in 17 full rows.
                        mod = count % mGridView.getNumColumns();
                    }
                    mGridView.setAdapter(new GridAdapter(WhatsHotFragment.this.getActivity(), listServiceResponse.data, count - mod));
                    mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            Intent i = new Intent(getActivity(), MediumDetailActivity.class);
                            // The medium is read back from the adapter by position, so only items
                            // within the trimmed count can be opened.
                            Media medium = ((GridAdapter) adapterView.getAdapter()).getItem(position);
                            i.putExtra("medium", new Gson().toJson(medium));

                            // Grid cells are cast to ImageView here. The bitmap is stored on the
                            // App object only when the drawable is a BitmapDrawable, such as after
                            // the image has loaded.
                            final Drawable drawable = ((ImageView) view).getDrawable();
                            if (drawable != null && drawable instanceof BitmapDrawable) {
                                ((App) getActivity().getApplicationContext()).setTransitionThumbnail(((BitmapDrawable) drawable).getBitmap());
                            }

                            // The tapped cell is the shared element, under the transition name
                            // from R.string.transition_medium_detail.
                            final ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                    getActivity(), view, getString(R.string.transition_medium_detail)
                            );
                            ActivityCompat.startActivity(getActivity(), i, options.toBundle());
                        }
                    });
                }

            }

            // A failure shows the empty view in place of the grid, as an empty answer does.
            @Override
            public void failure(RetrofitError error) {
                mGridView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            }
        });
    }
}
