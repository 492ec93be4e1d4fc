/*
 * Robolectric tests of the nearby screen, reached by posting a NavigationEvent for item 5 so that
 * MainActivity shows NearbyFragment under the tag "frag". openNearby sets up each case through the
 * location permission and the device's last known location, which giveFix sets, and tests can
 * change these again before or after opening the screen. Before each test the instance registers
 * on the event bus, and it unregisters afterwards; meanwhile every LocationEvent is collected in
 * fixes, which tells whether and when a fix reached the screen. The checks then cover the three
 * tabs (media, users, places), their order and distances, and the screens each item opens.
 */
package com.syvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvefen.activity.MediumDetailActivity;
import com.syvefen.activity.PlaceDetailActivity;
import com.syvefen.activity.ProfileActivity;
import com.syvefen.adapter.PlaceAdapter;
import com.syvefen.adapter.UserAdapter;
import com.syvefen.cache.CacheManager;
import com.syvefen.fragment.LocationEvent;
import com.syvefen.fragment.NavigationEvent;
import com.syvefen.fragment.NearbyFragment;
import com.syvefen.fragment.NearbyPagerAdapter;
import com.syvefen.free.R;
import com.syvefen.model.Media;
import com.syvefen.model.User;
import com.syvefen.util.BusProvider;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * J10: nearby, begun behind the free build's premium prompt, where MainActivity opens
 * NearbyFragment for drawer item 5.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    /**
     * The application context, used for signing in, for the location service and for the cache.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The locations received from LocationEvents, in order of arrival; it starts empty in each
     * test because JUnit creates a new instance for every test.
     */
    private final List<Location> fixes = new ArrayList<>();

    @Before
    public void listenForFixes() {
        // Registering before each test means a fix posted while the screen opens is already
        // captured.
        BusProvider.getBus().register(this);
    }

    @After
    public void stopListening() {
        // Unregistering keeps the bus from keeping this test instance and passing it events from
        // later tests.
        BusProvider.getBus().unregister(this);
    }

    @Subscribe
    public void onLocation(LocationEvent event) {
        // Only the location is kept, so the tests can count the fixes and check their coordinates.
        fixes.add(event.location);
    }

    @Test
    public void nearbyListsMediaUsersAndPlacesAroundTheFixAndOpensThem() throws Exception {
        // The location permission is granted and a fix exists before the screen opens.
        ActivityController<MainActivity> controller = openNearby(true, true);
        MainActivity main = controller.get();
        NearbyFragment nearby = (NearbyFragment) main.getFragmentManager().findFragmentByTag("frag");
        NearbyPagerAdapter pages = (NearbyPagerAdapter) ((ViewPager) nearby.getView().findViewById(R.id.viewpager)).getAdapter();
        // Exactly one fix was delivered, and its latitude matches the one giveFix set, to within
        // 1e-9.
        assertEquals(1, fixes.size());
        assertEquals(48.1390, fixes.get(0).getLatitude(), 1e-9);
        assertEquals(main.getString(R.string.nearby), ((Toolbar) nearby.getView().findViewById(R.id.toolbar)).getTitle());
        // The screen shows three tabs, for media, users and places.
        assertEquals(3, ((TabLayout) nearby.getView().findViewById(R.id.tab_layout)).getTabCount());

        // Media: every medium within 5 km, as the grid's list.
        Host.waitFor(() -> nearby.getMediaList() != null && !nearby.getMediaList().isEmpty());
        List<String> media = new ArrayList<>();
        // Only the part of each id before '_' is compared; comparing sets ignores order and
        // duplicates.
        for (Media m : nearby.getMediaList()) {
            media.add(m.id.substring(0, m.id.indexOf('_')));
        }
        assertEquals(new HashSet<>(Arrays.asList("2001", "2002", "2003", "2004", "2008", "2009", "2010", "2011",
                "2013", "2015", "2017", "2021", "2022", "2024")), new HashSet<>(media));

        // Users: each poster once, nearest first, with the distance.
        RecyclerView userList = (RecyclerView) pages.getItem(1).getView().findViewById(R.id.recycler_view);
        // The users tab loads on its own; the test waits for its first items.
        Host.waitFor(() -> userList.getAdapter().getItemCount() > 0);
        UserAdapter users = (UserAdapter) userList.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < users.getItemCount(); i++) {
            User user = users.getUser(i);
            names.add(user.username);
            // Each user's distance must be at least the one before it, so the list is sorted
            // nearest first.
            assertTrue(i == 0 || users.getUser(i - 1).distance <= user.distance);
        }
        assertEquals(new HashSet<>(Arrays.asList("tester", "anna_m", "ben.k", "clara", "dino_photo")), new HashSet<>(names));
        // The set check alone would hide duplicates; the size of 5 shows that each user appears
        // once.
        assertEquals(5, names.size());
        View firstUser = userList.getLayoutManager().findViewByPosition(0);
        assertEquals(names.get(0), ((TextView) firstUser.findViewById(R.id.user_item_user_name)).getText().toString());
        // The first row's distance is shown in metres.
        assertTrue(((TextView) firstUser.findViewById(R.id.user_item_distance)).getText().toString().endsWith(" m"));

        // Places: those with pictures, nearest first, with the distance and the most-liked picture.
        RecyclerView placeList = (RecyclerView) pages.getItem(2).getView().findViewById(R.id.recycler_view);
        // The places list loads on its own, separately from the users.
        Host.waitFor(() -> placeList.getAdapter().getItemCount() > 0);
        PlaceAdapter places = (PlaceAdapter) placeList.getAdapter();
        List<String> placeNames = new ArrayList<>();
        for (int i = 0; i < places.getItemCount(); i++) {
            placeNames.add(places.getPlace(i).location.name);
        }
        // Here the order matters, so a list is compared rather than a set: nearest place first.
        assertEquals(Arrays.asList("Hofbraeuhaus", "Marienplatz", "Viktualienmarkt", "Englischer Garten", "Olympiapark"), placeNames);
        // The fourth place's picture is requested at size 306.
        assertTrue(places.getPlace(3).imageUrl.endsWith("/img/m2003.png?s=306"));
        View firstPlace = placeList.getLayoutManager().findViewByPosition(0);
        assertEquals("200 m", ((TextView) firstPlace.findViewById(R.id.distance)).getText().toString());

        // A place opens its detail, a user the profile, a picture the media detail over the grid.
        firstPlace.findViewById(R.id.item).performClick();
        // The place screen gets the app's model Location as JSON, which is why the class is fully
        // named, apart from android.location.Location.
        Intent place = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaceDetailActivity.class.getName(), place.getComponent().getClassName());
        assertEquals("305", new Gson().fromJson(place.getStringExtra("location"), com.syvefen.model.Location.class).id);
        firstUser.findViewById(R.id.user_item_clickable).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(names.get(0), new Gson().fromJson(profile.getStringExtra("user"), User.class).username);
        // Clicking the parent of cell 1's thumbnail starts the media detail for that medium.
        RecyclerView grid = nearby.getRecyclerView();
        ((View) grid.getLayoutManager().findViewByPosition(1).findViewById(R.id.thumbnail).getParent()).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MediumDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(nearby.getMediaList().get(1).id, detail.getStringExtra("media_id"));
        // The detail gets a cache key under which the whole nearby media list is saved, so the
        // number of cached media equals the number of media in the grid.
        assertEquals(media.size(), CacheManager.getInstance().load(context, detail.getStringExtra("cache_key")).media.size());
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutAFixTheTabsKeepLoadingAndADenialLeavesTheScreen() throws Exception {
        // The permission is granted, but there is no fix.
        ActivityController<MainActivity> controller = openNearby(true, false);
        MainActivity main = controller.get();
        NearbyFragment nearby = (NearbyFragment) main.getFragmentManager().findFragmentByTag("frag");
        // An always-true wait lets pending work run before the tabs are checked.
        Host.waitFor(() -> true);
        NearbyPagerAdapter pages = (NearbyPagerAdapter) ((ViewPager) nearby.getView().findViewById(R.id.viewpager)).getAdapter();
        // With no fix, all three tabs still show their loading view, and neither media nor fixes
        // arrive.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, pages.getItem(i).getView().findViewById(R.id.loading).getVisibility());
        }
        assertTrue(nearby.getMediaList().isEmpty());
        assertTrue(fixes.isEmpty());
        controller.pause().stop().destroy();

        // Without the permission it is asked for; a denial goes back to the feed.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        controller = openNearby(false, false);
        MainActivity denied = controller.get();
        ShadowActivity.IntentForResult request = shadowOf(denied).getNextStartedActivityForResult();
        String[] asked = {Manifest.permission.ACCESS_COARSE_LOCATION};
        // The answer carries the names and results extras of Android's permission flow and reports
        // a denial.
        shadowOf(denied).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        // After the denial, the nearby fragment is removed from the screen.
        Host.waitFor(() -> denied.getFragmentManager().findFragmentByTag("frag") == null);
        controller.pause().stop().destroy();
    }

    @Test
    public void placesOfALaterFixShowAfterAFixWithNone() throws Exception {
        // A fix at 0, 0 is given before opening, so the places tab ends up showing its empty view.
        giveFix(0, 0);
        ActivityController<MainActivity> controller = openNearby(true, false);
        NearbyFragment nearby = (NearbyFragment) controller.get().getFragmentManager().findFragmentByTag("frag");
        Host.waitFor(() -> true);
        View places = ((NearbyPagerAdapter) ((ViewPager) nearby.getView().findViewById(R.id.viewpager)).getAdapter()).getItem(2).getView();
        Host.waitFor(() -> places.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        // Location settings accepted: a new connection, which gets a fix near Marienplatz.
        giveFix(48.1390, 11.5780);
        // The new fix is set first, then the activity result is delivered directly, so the new
        // connection finds the new location.
        controller.get().onActivityResult(90, Activity.RESULT_OK, null);
        RecyclerView list = (RecyclerView) places.findViewById(R.id.recycler_view);
        // The places of the later fix replace the empty view: the list becomes visible and the
        // empty view is hidden.
        Host.waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, places.findViewById(R.id.empty).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void aFixAwaitedWhenTheAppIsLeftComesOnReturn() throws Exception {
        ActivityController<MainActivity> controller = openNearby(true, false);
        Host.waitFor(() -> true);
        // The fix becomes available only while the screen is stopped.
        controller.pause().stop();
        giveFix(48.1390, 11.5780);
        controller.restart().resume();
        // After restart and resume, the awaited fix is delivered exactly once.
        Host.waitFor(() -> fixes.size() == 1);
        controller.pause().stop().destroy();
    }

    /**
     * Signs in, grants the location permission (or not), gives the device a fix near Marienplatz
     * (or none), and opens nearby the way MainActivity does for item 5.
     */
    private ActivityController<MainActivity> openNearby(boolean granted, boolean fix) throws Exception {
        // Each call signs in again before it sets up the permission, the fix and the screen.
        Host.signIn(context, "tester", false);
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (fix) {
            giveFix(48.1390, 11.5780);
        }
        // setup runs MainActivity through create, start and resume before the navigation event is
        // posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Posting NavigationEvent(null, 5) on the bus is how nearby is reached here; no drawer is
        // clicked.
        BusProvider.getBus().post(new NavigationEvent(null, 5));
        // Fragment replacement is asynchronous, so the test waits until "frag" is a
        // NearbyFragment.
        Host.waitFor(() -> controller.get().getFragmentManager().findFragmentByTag("frag") instanceof NearbyFragment);
        return controller;
    }

    /** Makes the fix the device's last known location. */
    private void giveFix(double latitude, double longitude) {
        // The fix is set as the network provider's last known location, which the screen can read
        // as soon as it looks.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }
}
