/*
 * Builds and drives the navigation drawer: a header with the signed-in user's name and round and
 * blurred profile pictures, a list of navigation rows, and an accounts panel that a tap on the
 * header swaps in for the list. A row tap either posts a NavigationItemSelectedEvent or
 * ShowPremiumInfoEvent on the shared BusProvider bus, or runs a direct action such as feedback,
 * logout, adding an account or switching accounts. The current choice is kept in
 * mNavDrawerSelection, which survives recreation through the saved-instance bundle and is read on
 * every rebuild to pick the highlighted row. When isFree() is true, rows absent from
 * NAVDRAWER_ITEMS_FREE are drawn disabled, and premium-only actions post a premium info event
 * instead of running. The header is filled from the cached user first, then refreshed from the API
 * when isOnline() is true.
 */
package com.syvefen.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvefen.MainActivity;
import com.syvefen.R;
import com.syvefen.activity.AuthenticationActivity;
import com.syvefen.activity.BaseActivity;
import com.syvefen.api.APIService;
import com.syvefen.data.DataProvider;
import com.syvefen.model.Account;
import com.syvefen.model.ServiceResponse;
import com.syvefen.model.User;
import com.syvefen.transformation.BlurTransformation;
import com.syvefen.transformation.RoundTransformation;
import com.syvefen.util.BusProvider;
import com.syvefen.util.Cache;
import com.syvefen.util.Mock;
import com.syvefen.util.RoundOutlineProvider;
import com.syvefen.util.Settings;
import com.syvefen.util.Store;
import com.syvefen.util.ThemeUtils;
import com.syvefen.util.Utils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DrawerFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = DrawerFragment.class.getSimpleName();

    /**
     * Milliseconds that goToNavDrawerItem waits after a tap before rebuilding the rows with the
     * new highlight.
     */
    private static final long NAVDRAWER_LAUNCH_DELAY = 250;

    /**
     * Bundle key under which mNavDrawerSelection is saved and restored.
     */
    private static final String NAVDRAWER_SELECTION = "navdrawer_selection";

    /**
     * Each item id is also an index into NAVDRAWER_TITLE_RES_ID and NAVDRAWER_ICON_RES_ID, so the
     * three must stay in the same order; for example NAVDRAWER_ITEM_NEARBY = 5 selects
     * R.string.nearby and ic_room_black_24dp.
     */
    public static final int NAVDRAWER_ITEM_FEED = 0;
    public static final int NAVDRAWER_ITEM_PROFILE = 1;
    public static final int NAVDRAWER_ITEM_ACTIVITY = 2;
    public static final int NAVDRAWER_ITEM_LIKES = 3;
    public static final int NAVDRAWER_ITEM_WHATS_HOT = 4;
    public static final int NAVDRAWER_ITEM_NEARBY = 5;
    public static final int NAVDRAWER_ITEM_SETTINGS = 6;
    public static final int NAVDRAWER_ITEM_FEEDBACK = 7;
    public static final int NAVDRAWER_ITEM_GET_PREMIUM = 8;
    public static final int NAVDRAWER_ITEM_ADD_ACCOUNT = 9;
    public static final int NAVDRAWER_ITEM_LOGOUT = 10;

    /**
     * Items usable when isFree() is true; NEARBY and ADD_ACCOUNT are left out, so isEnabled greys
     * them. Boxed Integer lets Arrays.asList yield a List<Integer> whose contains() matches an
     * autoboxed int id.
     */
    private static final Integer[] NAVDRAWER_ITEMS_FREE = new Integer[]{
            NAVDRAWER_ITEM_FEED,
            NAVDRAWER_ITEM_PROFILE,
            NAVDRAWER_ITEM_ACTIVITY,
            NAVDRAWER_ITEM_LIKES,
            NAVDRAWER_ITEM_WHATS_HOT,
            NAVDRAWER_ITEM_SETTINGS,
            NAVDRAWER_ITEM_FEEDBACK,
            NAVDRAWER_ITEM_GET_PREMIUM,
            NAVDRAWER_ITEM_LOGOUT
    };

    private static final int[] NAVDRAWER_TITLE_RES_ID = new int[]{
            R.string.feed,
            R.string.profile,
            R.string.activity,
            R.string.likes,
            R.string.whats_hot,
            R.string.nearby,
            R.string.settings,
            R.string.feedback,
            R.string.get_premium,
            R.string.add_account,
            R.string.logout
    };

    private static final int[] NAVDRAWER_ICON_RES_ID = new int[]{
            R.drawable.ic_home_black_24dp,
            R.drawable.ic_account_box_black_24dp,
            R.drawable.ic_readnow_24dp,
            R.drawable.ic_favorite_black_24dp,
            R.drawable.ic_whatshot_black_24dp,
            R.drawable.ic_room_black_24dp,
            R.drawable.ic_settings_black_24dp,
            R.drawable.ic_announcement_black_24dp,
            R.drawable.ic_play_shopping_bag_black_24dp,
            R.drawable.ic_add_black_24dp,
            R.drawable.ic_exit_to_app_black_24dp
    };

    private LinearLayout mAccountsView;

    private LinearLayout mAccountsList;

    private ViewGroup mNavigationView;

    private TextView mUsername;

    private TextView mFullName;

    private ImageView mArrow;

    private ImageView mProfileImage;

    private ImageView mBlurredProfileImage;

    private User mSelf;

    /**
     * One of the NAVDRAWER_ITEM_* ids; only the navigation branches of goToNavDrawerItem and
     * onBackToFeed change it, so feedback, premium, add-account and logout taps never become the
     * selection.
     */
    private int mNavDrawerSelection;

    /**
     * Parallel to mNavDrawerItems by position; the divider view is not stored here, so from
     * Settings onward the child index in mNavigationView is one higher than the list index.
     */
    private List<View> mNavDrawerItemViews = new ArrayList<>();

    private List<Integer> mNavDrawerItems = new ArrayList<>();

    /**
     * Attaches an empty arguments bundle; the fragment reads nothing from it.
     */
    public static DrawerFragment newInstance() {
        DrawerFragment fragment = new DrawerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public DrawerFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The selection is restored before initViews so the rebuilt rows highlight the restored
        // item instead of the feed default of 0.
        if (savedInstanceState != null) {
            mNavDrawerSelection = savedInstanceState.getInt(NAVDRAWER_SELECTION);
        }

        final View view = inflater.inflate(R.layout.fragment_drawer, container, false);
        initViews(view);
        load();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bus registration spans onCreate to onDestroy, wider than the view's lifetime, so
        // onBackToFeed can arrive while the drawer is not on screen.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Resets the highlight to the feed and rebuilds at once, without the delay used after a tap.
     */
    @Subscribe
    public void onBackToFeed(BackToFeedEvent event) {
        mNavDrawerSelection = NAVDRAWER_ITEM_FEED;
        populateNavDrawer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(NAVDRAWER_SELECTION, mNavDrawerSelection);
        super.onSaveInstanceState(outState);
    }

    private void initViews(View v) {
        mUsername = (TextView) v.findViewById(R.id.username);
        mFullName = (TextView) v.findViewById(R.id.full_name);

        mProfileImage = (ImageView) v.findViewById(R.id.profile_image);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mProfileImage.setOutlineProvider(new RoundOutlineProvider());
        }

        mBlurredProfileImage = (ImageView) v.findViewById(R.id.blurred_profile_image);
        mProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToNavDrawerItem(NAVDRAWER_ITEM_PROFILE);
            }
        });

        v.findViewById(R.id.user_selection).setOnClickListener(this);
        mArrow = (ImageView) v.findViewById(R.id.arrow);

        mAccountsView = (LinearLayout) v.findViewById(R.id.accounts);
        mAccountsList = (LinearLayout) v.findViewById(R.id.accounts_list);

        // Only non-free builds list other accounts; each stored account whose selected flag is
        // false gets a row whose tap calls switchAccount, so the current account never appears
        // here.
        if (!isFree()) {
            Store.getCurrentAccount(getActivity());
            for (final Account account : Store.getAccounts(getActivity())) {
                if (!account.selected) {
                    final View accountView = LayoutInflater.from(getActivity()).inflate(R.layout.item_account, mAccountsList, false);
                    ((TextView) accountView.findViewById(R.id.username)).setText(account.user.username);
                    ImageView profileImage = (ImageView) accountView.findViewById(R.id.profile_image);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        profileImage.setOutlineProvider(new RoundOutlineProvider());
                    }
                    Picasso.with(getActivity())
                            .load(account.user.profile_picture)
                            .fit()
                            .placeholder(ThemeUtils.getThemeResource(getActivity(), R.attr.profileImagePlaceholder))
                            .transform(new RoundTransformation(getActivity()))
                            .into(profileImage);
                    accountView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switchAccount(account);
                        }
                    });
                    mAccountsList.addView(accountView);
                }
            }
        }
        // Add account and logout are appended after the account rows. Reformatting with
        // selected=false keeps them unhighlighted; add account stays clickable while disabled, and
        // addAccount shows the premium info instead.
        View addAccount = makeNavDrawerItem(NAVDRAWER_ITEM_ADD_ACCOUNT, mAccountsView);
        formatNavDrawerItem(addAccount, false, !isFree());
        mAccountsView.addView(addAccount);
        View logout = makeNavDrawerItem(NAVDRAWER_ITEM_LOGOUT, mAccountsView);
        formatNavDrawerItem(logout, false, isEnabled(NAVDRAWER_ITEM_LOGOUT));
        mAccountsView.addView(logout);

        mNavigationView = (ViewGroup) v.findViewById(R.id.navigation);
        populateNavDrawer();
    }

    /**
     * The order is fixed: feed, profile, activity, likes, what's hot, nearby, then settings and
     * feedback; GET_PREMIUM is appended only when isFree() is true. Nearby is always listed but
     * greyed in free mode.
     */
    private void populateNavDrawer() {
        mNavDrawerItems.clear();
        mNavDrawerItems.add(NAVDRAWER_ITEM_FEED);
        mNavDrawerItems.add(NAVDRAWER_ITEM_PROFILE);
        mNavDrawerItems.add(NAVDRAWER_ITEM_ACTIVITY);
        mNavDrawerItems.add(NAVDRAWER_ITEM_LIKES);
        mNavDrawerItems.add(NAVDRAWER_ITEM_WHATS_HOT);
        mNavDrawerItems.add(NAVDRAWER_ITEM_NEARBY);
        mNavDrawerItems.add(NAVDRAWER_ITEM_SETTINGS);
        mNavDrawerItems.add(NAVDRAWER_ITEM_FEEDBACK);
        if (isFree()) {
            mNavDrawerItems.add(NAVDRAWER_ITEM_GET_PREMIUM);
        }
        createNavDrawerItems();
    }

    /**
     * Rebuilds every row from scratch, so highlight changes take effect only through this method.
     * A divider is inserted just before Settings, splitting the list into a navigation group and a
     * settings, feedback and premium group.
     */
    private void createNavDrawerItems() {
        mNavigationView.removeAllViews();
        mNavDrawerItemViews.clear();

        int i = 0;
        for (int itemId : mNavDrawerItems) {
            if (itemId == NAVDRAWER_ITEM_SETTINGS) {
                View divider = getActivity().getLayoutInflater().inflate(R.layout.item_drawer_divider, mNavigationView, false);
                mNavigationView.addView(divider);
            }
            mNavDrawerItemViews.add(i, makeNavDrawerItem(itemId, mNavigationView));
            mNavigationView.addView(mNavDrawerItemViews.get(i));
            ++i;
        }
    }

    private View makeNavDrawerItem(final int itemId, ViewGroup container) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.item_drawer, container, false);
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        // An id outside the tables maps to 0; for the icon that leaves the layout's own image
        // untouched.
        int iconId = itemId >= 0 && itemId < NAVDRAWER_ICON_RES_ID.length ? NAVDRAWER_ICON_RES_ID[itemId] : 0;
        int titleId = itemId >= 0 && itemId < NAVDRAWER_TITLE_RES_ID.length ? NAVDRAWER_TITLE_RES_ID[itemId] : 0;

        if (iconId > 0) {
            iconView.setImageResource(iconId);
        }

        titleView.setText(getString(titleId));

        // Get premium is the one row whose title is shown in upper case.
        if (itemId == NAVDRAWER_ITEM_GET_PREMIUM) {
            titleView.setText(titleView.getText().toString().toUpperCase());
        }

        // Highlighting depends on mNavDrawerSelection at build time, which is why the selection is
        // updated before the delayed rebuild.
        boolean selected = itemId == mNavDrawerSelection;

        formatNavDrawerItem(view, selected, isEnabled(itemId));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToNavDrawerItem(itemId);
            }
        });
        return view;
    }

    private void formatNavDrawerItem(View view, boolean selected, boolean enabled) {
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        View selectedBackgroundView = view.findViewById(R.id.selected_background);

        setItemTextColor(titleView, selected, enabled);
        setItemIconColor(iconView, selected, enabled);
        // The selected background shows only when the item is both enabled and selected, so a
        // disabled item can never look selected.
        selectedBackgroundView.setVisibility(enabled && selected ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts from the view's current default text color; disabled wins over selected, and a
     * selected item turns colorPrimary only in the light theme, keeping its default color in the
     * dark theme.
     */
    private void setItemTextColor(TextView view, boolean selected, boolean enabled) {
        int textColor = view.getTextColors().getDefaultColor();
        if (!enabled) {
            textColor = getResources().getColor(R.color.text_disabled);
        } else if (selected && !Settings.isDarkTheme(view.getContext())) {
            textColor = ThemeUtils.getThemeColor(getActivity(), R.attr.colorPrimary);
        }
        view.setTextColor(textColor);
    }

    /**
     * Same precedence as the text color, except the base is always R.color.grey instead of the
     * view's existing color.
     */
    private void setItemIconColor(ImageView view, boolean selected, boolean enabled) {
        int iconColor = getResources().getColor(R.color.grey);
        if (!enabled) {
            iconColor = getResources().getColor(R.color.text_disabled);
        } else if (selected && !Settings.isDarkTheme(view.getContext())) {
            iconColor = ThemeUtils.getThemeColor(getActivity(), R.attr.colorPrimary);
        }
        view.setColorFilter(iconColor);
    }

    /**
     * Profile changes the selection only once mSelf is known, and also sends it as the event's
     * profile. Nearby requires a non-free build and an enabled location provider; otherwise it
     * shows the premium info or a dialog and leaves the selection unchanged.
     */
    private void goToNavDrawerItem(int item) {
        switch (item) {
            case NAVDRAWER_ITEM_FEED:
                BusProvider.getInstance().post(new NavigationItemSelectedEvent(NAVDRAWER_ITEM_FEED));
                mNavDrawerSelection = item;
                break;
            case NAVDRAWER_ITEM_PROFILE:
                if (mSelf != null) {
                    mNavDrawerSelection = item;
                    NavigationItemSelectedEvent event = new NavigationItemSelectedEvent(NAVDRAWER_ITEM_PROFILE);
                    event.profile = mSelf;
                    BusProvider.getInstance().post(event);
                }
                break;
            case NAVDRAWER_ITEM_ACTIVITY:
                mNavDrawerSelection = item;
                BusProvider.getInstance().post(new NavigationItemSelectedEvent(NAVDRAWER_ITEM_ACTIVITY));
                break;
            case NAVDRAWER_ITEM_LIKES:
                BusProvider.getInstance().post(new NavigationItemSelectedEvent(NAVDRAWER_ITEM_LIKES));
                mNavDrawerSelection = item;
                break;
            case NAVDRAWER_ITEM_WHATS_HOT:
                BusProvider.getInstance().post(new NavigationItemSelectedEvent(NAVDRAWER_ITEM_WHATS_HOT));
                mNavDrawerSelection = item;
                break;
            case NAVDRAWER_ITEM_NEARBY:
                if (isFree()) {
                    BusProvider.getInstance().post(new BaseActivity.ShowPremiumInfoEvent(getString(R.string.premium_feature_nearby)));
                } else {
                    // The dialog's positive button opens the system location settings; returning
                    // from there does not retry the navigation, so the user has to tap Nearby
                    // again.
                    if (!isLocationEnabled()) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.enable_location)
                                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                    } else {
                        BusProvider.getInstance().post(new NavigationItemSelectedEvent(NAVDRAWER_ITEM_NEARBY));
                        mNavDrawerSelection = item;
                    }
                }
                break;
            case NAVDRAWER_ITEM_SETTINGS:
                BusProvider.getInstance().post(new NavigationItemSelectedEvent(NAVDRAWER_ITEM_SETTINGS));
                mNavDrawerSelection = item;
                break;
            // Feedback, premium, add account and logout act directly and do not touch
            // mNavDrawerSelection, so the previous row stays highlighted.
            case NAVDRAWER_ITEM_FEEDBACK:
                Utils.feedback(getActivity(), getString(R.string.feedback_subject), getString(R.string.feedback_message) + ":");
                break;
            case NAVDRAWER_ITEM_GET_PREMIUM:
                BusProvider.getInstance().post(new BaseActivity.ShowPremiumInfoEvent(null));
                break;
            case NAVDRAWER_ITEM_ADD_ACCOUNT:
                addAccount();
                break;
            case NAVDRAWER_ITEM_LOGOUT:
                logout();
                break;
        }

        // The rebuild runs for every tap, including ones that changed nothing; the getActivity()
        // check skips it once the fragment has been detached during the delay, as after logout or
        // switching account.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    createNavDrawerItems();
                }
            }
        }, NAVDRAWER_LAUNCH_DELAY);
    }

    /**
     * Example: with isFree() true, NAVDRAWER_ITEM_NEARBY (5) is not in NAVDRAWER_ITEMS_FREE, so
     * this returns false; with isFree() false every id returns true.
     */
    private boolean isEnabled(int item) {
        return !isFree() || Arrays.asList(NAVDRAWER_ITEMS_FREE).contains(item);
    }

    /**
     * Toggles between the accounts panel and the navigation list, which are never visible
     * together; the arrow points up while the accounts are shown.
     */
    private void switchViews() {
        if (mAccountsView.getVisibility() == View.VISIBLE) {
            mAccountsView.setVisibility(View.GONE);
            mNavigationView.setVisibility(View.VISIBLE);
            mArrow.setImageResource(R.drawable.ic_arrow_drop_down_white_24dp);
        } else {
            mAccountsView.setVisibility(View.VISIBLE);
            mNavigationView.setVisibility(View.GONE);
            mArrow.setImageResource(R.drawable.ic_arrow_drop_up_white_24dp);
        }
    }

    /**
     * The cached user fills the header at once; the online request later replaces it. The
     * isAdded() check drops a response that arrives after the fragment has left its activity, and
     * on failure the cached header simply stays.
     */
    private void load() {
        mSelf = Cache.loadSelf(getActivity());
        initSelf();
        if (isOnline()) {
            APIService.getInstance(getActivity()).getService().self(new Callback<ServiceResponse<User>>() {
                @Override
                public void success(ServiceResponse<User> serviceResponse, Response response) {
                    if (isAdded()) {
                        mSelf = serviceResponse.data;
                        Cache.saveSelf(getActivity(), mSelf);
                        // Writing the fresh user into the current stored account keeps the account
                        // rows in the panel showing up-to-date names and pictures.
                        Account account = Store.getCurrentAccount(getActivity());
                        account.user = mSelf;
                        Store.updateAccount(getActivity(), account);
                        initSelf();
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    /**
     * Does nothing while mSelf is null, i.e. with no cached user and no response yet.
     */
    private void initSelf() {
        if (mSelf != null) {
            // In mock mode the real user is replaced only when one was already loaded, so mock
            // data never appears with an empty cache.
            if (isMock()) {
                mSelf = Mock.self();
            }
            mUsername.setText(mSelf.username);
            mFullName.setText(mSelf.full_name);
            // The full-name line is hidden when full_name is null or empty, leaving only the
            // username.
            if (TextUtils.isEmpty(mSelf.full_name)) {
                mFullName.setVisibility(View.GONE);
            } else {
                mFullName.setVisibility(View.VISIBLE);
            }
            Picasso.with(getActivity())
                    .load(mSelf.profile_picture)
                    .placeholder(ThemeUtils.getThemeResource(getActivity(), R.attr.profileImagePlaceholder))
                    .fit()
                    .transform(new RoundTransformation(getActivity()))
                    .into(mProfileImage);
            // The same picture is loaded twice: once cropped round into the header avatar and once
            // blurred into the background, with palette generation turned off.
            BlurTransformation transformation = BlurTransformation.with(getActivity());
            transformation.setGeneratePalette(false);
            Picasso.with(getActivity())
                    .load(mSelf.profile_picture)
                    .transform(transformation)
                    .into(mBlurredProfileImage);
        }
    }

    /**
     * Removes the current account and the cached user, clears WebView cookies, and restarts at
     * authentication, finishing this activity so back does not return to it.
     */
    private void logout() {
        Store.removeCurrentAccount(getActivity());
        Cache.saveSelf(getActivity(), null);
        CookieManager.getInstance().removeAllCookie();
        startActivity(new Intent(getActivity(), AuthenticationActivity.class));
        getActivity().finish();
    }

    /**
     * Unlike logout, the current account stays stored; only cookies are cleared before
     * authentication, so another account can be added beside it.
     */
    private void addAccount() {
        if (isFree()) {
            BusProvider.getInstance().post(new BaseActivity.ShowPremiumInfoEvent(getString(R.string.add_account)));
        } else {
            CookieManager.getInstance().removeAllCookie();
            startActivity(new Intent(getActivity(), AuthenticationActivity.class));
            getActivity().finish();
        }
    }

    /**
     * The cached user and provider data are cleared before relaunching MainActivity, so the new
     * account's screens do not start from the previous account's data.
     */
    private void switchAccount(Account account) {
        Store.setCurrentAccount(getActivity(), account);
        Cache.saveSelf(getActivity(), null);
        DataProvider.getInstance().clear(getActivity());
        startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().finish();
    }

    /**
     * Either GPS or network location counts as enabled.
     */
    private boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Only the header's user_selection view uses this listener; every other clickable view has its
     * own anonymous listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_selection:
                switchViews();
                break;
        }
    }

    /**
     * Event to represent that the feed from the navigation drawer has been selected
     */
    public class NavigationItemFeedSelected extends DrawerFragment.NavigationItemSelectedEvent {
        public NavigationItemFeedSelected(int item) {
            super(item);
        }
    }

    /**
     * Event to represent that the feed from the navigation drawer has been selected
     */
    public class NavigationFeedSelected extends DrawerFragment.NavigationItemSelectedEvent {

        public User user;

        public NavigationFeedSelected(int item) {
            super(item);
        }
    }

    /**
     * Event to represent that the profile option from the navigation drawer has been selected
     */
    public class NavigationItemMyProfileSelectedEvent extends DrawerFragment.NavigationItemSelectedEvent {

        /**
         * Filled by the constructor; the inherited profile field stays null for this event.
         */
        public User user;

        public NavigationItemMyProfileSelectedEvent(int item, User myProfile) {
            super(item);
            user = myProfile;
        }
    }

    /**
     * Event to represent that an option from the navigation drawer has been selected
     */
    public class NavigationItemSelectedEvent {

        /**
         * Set only by the profile branch of goToNavDrawerItem, to the current mSelf; null for
         * every other item.
         */
        public User profile;
        /**
         * One of the NAVDRAWER_ITEM_* ids, which subscribers compare against the public constants.
         */
        public int item;

        /**
         * The event classes are inner (non-static), so each instance holds a reference to the
         * DrawerFragment that created it.
         */
        public NavigationItemSelectedEvent(int item) {
            this.item = item;
        }
    }

    /**
     * Event to represent that a back to feed action has occurred
     */
    public static class BackToFeedEvent {

    }
}
