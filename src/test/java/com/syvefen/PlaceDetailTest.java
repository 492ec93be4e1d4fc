/*
 * Follows a location link into the place screen and checks what loads there.
 * TextLinkifier.openLocation starts PlaceDetailActivity from a plain host activity, and the test
 * then builds that activity from the captured intent. It waits for the first page of four grid
 * items and checks the collapsing title, the hidden progress view and the marker on the map. A
 * small scroll then brings the count to five, and a click on the first cell hands
 * MediumDetailActivity a cache key and a media id. The test reads that key back through
 * CacheManager.
 */
package com.syvefen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.syvefen.activity.MediumDetailActivity;
import com.syvefen.activity.PlaceDetailActivity;
import com.syvefen.cache.CacheManager;
import com.syvefen.free.R;
import com.syvefen.model.Media;
import com.syvefen.util.TextLinkifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** J11: a location link opens the place: its name, the map with its marker, the media grid. */
@RunWith(RobolectricTestRunner.class)
public class PlaceDetailTest {

    @Test
    public void locationLinkOpensThePlaceWithMapMarkerAndGridThatLoadsMore() throws Exception {
        Host.signIn(RuntimeEnvironment.getApplication(), "tester", false);
        FragmentActivity news = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TextLinkifier.openLocation(news, "301");
        // The link starts its activity only after a wait, so the intent is peeked until it exists
        // and is then consumed by the next line.
        Host.waitFor(() -> shadowOf(news).peekNextStartedActivity() != null);
        Intent intent = shadowOf(news).getNextStartedActivity();
        assertEquals(PlaceDetailActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<PlaceDetailActivity> controller = Robolectric.buildActivity(PlaceDetailActivity.class, intent).setup();
        PlaceDetailActivity place = controller.get();
        RecyclerView grid = (RecyclerView) place.findViewById(R.id.grid);
        // The first page holds four of the place's five pictures, and the title and progress
        // checks below rely on that load having finished.
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 4);
        assertEquals("Marienplatz", ((CollapsingToolbarLayout) place.findViewById(R.id.collapsing_toolbar_layout)).getTitle().toString());
        assertEquals(View.GONE, place.findViewById(R.id.progress).getVisibility());
        List<GoogleMap> maps = new ArrayList<>();
        ((MapView) place.findViewById(R.id.mapview)).getMapAsync(maps::add);
        Host.waitFor(() -> maps.size() == 1);
        LatLng marker = maps.get(0).getMarkers().get(0).getPosition();
        // With a tolerance of 1e-9 the marker must sit on exactly these coordinates, not merely
        // nearby.
        assertEquals(48.1372, marker.latitude, 1e-9);
        assertEquals(11.5755, marker.longitude, 1e-9);

        // Scrolling asks for the next page (the place has five pictures).
        grid.smoothScrollBy(0, 10);
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 5);

        // A cell opens the media detail over the grid's list.
        ((View) grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.thumbnail).getParent()).performClick();
        Intent detail = shadowOf(place).getNextStartedActivity();
        assertEquals(MediumDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets only a key, and the key resolves to the grid's whole list of five
        // items. This shows that the list is shared and not just the one clicked item.
        List<Media> list = CacheManager.getInstance().load(place, detail.getStringExtra("cache_key")).media;
        assertEquals(5, list.size());
        assertEquals(list.get(0).id, detail.getStringExtra("media_id"));
        // The activity is taken down through pause, stop and destroy so that no map or loader
        // outlives the test.
        controller.pause().stop().destroy();
    }
}
