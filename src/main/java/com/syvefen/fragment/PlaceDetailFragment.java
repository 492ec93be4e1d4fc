/*
 * Shows one place as a header with a still map and a marker at its coordinates, above a paged grid
 * of media posted there. The place arrives as a Gson JSON argument and is parsed in onCreateView.
 * Its id drives the media requests, and its coordinates and name are applied once the map calls
 * back. loadMedia fetches a page and runs again from the endless scroll listener while the
 * adapter's pagination reports more. Cached feeds posted on the event bus while the fragment is
 * started go through the same showMedia path. The MapView gets the fragment's lifecycle calls
 * forwarded to it.
 */
package com.syvefen.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.syvefen.activity.CountHolder;
import com.syvefen.adapter.UserGridAdapter;
import com.syvefen.api.ApiClient;
import com.syvefen.api.ServiceCallback;
import com.syvefen.cache.CachedFeed;
import com.syvefen.free.R;
import com.syvefen.model.Location;
import com.syvefen.model.Media;
import com.syvefen.model.ServiceResponse;
import com.syvefen.util.AppUtils;
import com.syvefen.util.BusProvider;
import com.syvefen.util.EndlessScrollListener;
import com.syvefen.util.GridSpacingDecoration;
import com.syvefen.util.MediaFeedView;
import com.syvefen.util.OnLoadMoreListener;
import com.syvefen.util.Preferences;
import com.syvefen.util.ThemeUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PlaceDetailFragment extends BaseFragment implements OnMapReadyCallback, MediaFeedView {
    private MapView mapView;
    private ProgressBar progressBar;
    /**
     * Holds the shown media and the pagination cursor; loadMedia, the scroll listener, showMedia
     * and the bus handlers all read or update it.
     */
    UserGridAdapter mediaAdapter;
    private RecyclerView recyclerView;
    /**
     * Set in onCreateView before the map is requested and read later by loadMedia and onMapReady.
     */
    private Location location;
    private CollapsingToolbarLayout collapsingToolbar;

    /**
     * Takes the place already serialized to JSON; onCreateView parses it back with Gson as a
     * Location.
     */
    public static PlaceDetailFragment newInstance(String location) {
        final PlaceDetailFragment f = new PlaceDetailFragment();

        final Bundle args = new Bundle();
        args.putString("location", location);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_place_detail, container, false);

        // Parsed on every view creation, before setupMap and the first loadMedia, which both
        // depend on it.
        location = new Gson().fromJson(getArguments().getString("location"), Location.class);

        // setupToolbar assigns the inherited toolbar field as well as collapsingToolbar.
        setupToolbar(root);
        setupMap(root);

        TextView title = (TextView) root.findViewById(R.id.title);
        if (title != null) {
            title.setText(location.name);
        }

        // On Lollipop and later the status-bar spacer view is sized to the real status bar height;
        // layouts without that view skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View statusBar = root.findViewById(R.id.status_bar_background);

            if (statusBar != null) {
                statusBar.getLayoutParams().height = AppUtils.getStatusBarHeight();
            }
        }

        recyclerView = (RecyclerView) root.findViewById(R.id.grid);
        progressBar = (ProgressBar) root.findViewById(R.id.progress);

        mediaAdapter = new UserGridAdapter(getActivity());
        // The column count comes from a resource so it can differ by configuration; the spacing
        // decoration is given the same span count.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.user_detail_grid_columns));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(mediaAdapter);
        recyclerView.addItemDecoration(new GridSpacingDecoration(gridLayoutManager.getSpanCount()));
        recyclerView.setOnScrollListener(new EndlessScrollListener(gridLayoutManager, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Before the first response the pagination is null, so scrolling cannot start a
                // second request.
                if (mediaAdapter.getPagination() != null && (mediaAdapter.getPagination().hasNextId() || mediaAdapter.getPagination().hasNextLikeId())) {
                    loadMedia();
                }
            }
        }));

        // The cache key must match the string checked in onLoadData, or cached feeds for this
        // screen are ignored.
        mediaAdapter.cache.key = "locations_grid_cache";
        mediaAdapter.cache.location = location;

        // The first request goes out at once with an empty cursor.
        loadMedia();

        return root;
    }

    public void loadMedia() {
        // The spinner appears only while the grid is still empty, so later pages load without it.
        if (mediaAdapter.getMedia().size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // An empty id asks for the first page. When the last response reported a next id, its
        // next_max_id becomes the cursor: a response with next_max_id "X" makes the next call pass
        // "X".
        String nextId = "";
        if (mediaAdapter.getPagination() != null && mediaAdapter.getPagination().hasNextId()) {
            nextId = mediaAdapter.getPagination().next_max_id;
        }
        ApiClient.getInstance(getActivity()).getService().mediaLocation(location.id, nextId, new ServiceCallback<ServiceResponse<List<Media>>>(getActivity()) {
            @Override
            public void success(ServiceResponse<List<Media>> serviceResponse, Response response) {
                handleResponse(serviceResponse, response);
            }

            public void handleResponse(ServiceResponse<List<Media>> serviceResponse, Response response) {
                // Pagination is replaced before the media is appended, so the next
                // scroll-triggered load uses the new cursor.
                mediaAdapter.setPagination(serviceResponse.pagination);
                showMedia(serviceResponse.data);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                // After the callback's own failure handling, showMedia(null) hides the spinner and
                // leaves the list as it was.
                showMedia(null);
            }
        });
    }

    /**
     * Always hides the spinner, but appends only when the fragment is attached and a list was
     * given. If the adapter is still empty afterwards (for example a first page with no items),
     * the grid is hidden.
     */
    protected void showMedia(List<Media> media) {
        progressBar.setVisibility(View.GONE);
        if (getActivity() != null && media != null) {
            mediaAdapter.addMedia(media);
            if (mediaAdapter.getItemCount() == 0) {
                recyclerView.setVisibility(View.GONE);
            }
            else {
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupToolbar(View root) {
        collapsingToolbar = (CollapsingToolbarLayout) root.findViewById(R.id.collapsing_toolbar_layout);
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // In landscape on Lollipop and later, the top margin moves the toolbar below the status
        // bar.
        if (isLandscape() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).topMargin = AppUtils.getStatusBarHeight();
        }

        // Some layouts have no collapsing toolbar. The light theme uses a blue scrim, plus a dark
        // blue status bar scrim on Lollipop and later; other themes take the toolbar background
        // color from the theme attribute.
        if (collapsingToolbar != null) {
            int color;

            if (Preferences.isLightTheme(getActivity())) {
                color = getResources().getColor(R.color.blue);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    collapsingToolbar.setStatusBarScrimColor(getResources().getColor(R.color.blue_dark));
                }
            } else {
                color = ThemeUtils.getThemeAttrData(getActivity(), R.attr.toolbarBackgroundColor);
            }

            collapsingToolbar.setContentScrimColor(color);
        }
    }

    private void setupMap(View root) {
        mapView = (MapView) root.findViewById(R.id.mapview);
        // No saved state is passed, so the map starts fresh each time; getMapAsync later calls
        // onMapReady on this fragment.
        mapView.onCreate(null);
        mapView.getMapAsync(this);
    }

    @Override
    public void onResume() {
        // The map is resumed before the fragment and destroyed after it.
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public List<Media> getMediaList() {
        return mediaAdapter.getMedia();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bus events reach the handlers below only between onStart and onStop.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getBus().unregister(this);
    }

    @Subscribe
    public void onLoadData(CachedFeed feed) {
        // Only cached feeds tagged with this screen's cache key are applied.
        if (feed.key.equals("locations_grid_cache")) {
            mediaAdapter.setPagination(feed.pagination);
            showMedia(feed.media);
        }
    }

    @Subscribe
    public void onScrollEvent(CountHolder event) {
        // Scrolls to three positions past the count carried by the event.
        recyclerView.scrollToPosition(event.getCount() + 3);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map works as a still preview: the map toolbar and all gestures are turned off.
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setAllGesturesEnabled(false);

        MapsInitializer.initialize(getActivity());

        // The collapsing toolbar title is set here rather than in onCreateView, and the camera is
        // centered on the marker at zoom level 14.
        if (location != null) {
            LatLng latLng = new LatLng(location.latitude, location.longitude);

            if (collapsingToolbar != null) {
                collapsingToolbar.setTitle(location.name);
            }

            googleMap.addMarker(new MarkerOptions().position(latLng));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f));
        }
    }
}
