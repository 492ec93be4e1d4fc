/*
 * Builds the navigation drawer: a header with the signed-in user's name and avatar, a toggleable
 * list of the other stored accounts, and the navigation entries. Choices are sent out as events on
 * the shared bus, or handled here by changing the stored access token, clearing cookies and
 * restarting into the main or authentication activity. In the free build, premium entries are
 * greyed out, and tapping them posts a premium-info event instead of navigating. The header is
 * filled asynchronously from the API after the views are set up.
 */
package com.syvefen.fragments;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.syvefen.activities.AuthenticationActivity;
import com.syvefen.api.APIService;
import com.syvefen.model.Account;
import com.syvefen.model.ServiceResponse;
import com.syvefen.model.User;
import com.syvefen.util.BlurTransformation;
import com.syvefen.util.BusProvider;
import com.syvefen.util.CropCircleTransformation;
import com.syvefen.util.Store;
import com.syvefen.util.Utils;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DrawerFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Keys carried by NavigationItemSelectedEvent that tell subscribers which screen to show; feed
     * is posted in both builds, what's hot only in the full build.
     */
    public static String NAVIGATION_FEED = "navigation_feed";
    public static String NAVIGATION_WHATS_HOT = "navigation_whats_hot";

    private static final String TAG = DrawerFragment.class.getSimpleName();
    private TextView mUsername;

    private TextView mFullName;
    private ImageView mProfileImage;
    private ImageView mBlurredProfileImage;
    private ImageView mArrow;
    private View mAccountsView;
    private LinearLayout mAccountsList;
    private View mNavigationView;

    public static DrawerFragment newInstance() {
        DrawerFragment fragment = new DrawerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called first so the base class reads the free flag before any click reaches onClick,
        // which branches on isFree.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_drawer, container, false);
        initViews(view);
        load();

        return view;
    }

    private void initViews(View view) {
        mUsername = (TextView) view.findViewById(R.id.username);
        mFullName = (TextView) view.findViewById(R.id.full_name);
        mProfileImage = (ImageView) view.findViewById(R.id.profile_image);
        mBlurredProfileImage = (ImageView) view.findViewById(R.id.blurred_profile_image);
        // The header row toggles between the account list and the navigation entries through
        // onClick.
        view.findViewById(R.id.user_selection).setOnClickListener(this);
        mArrow = (ImageView) view.findViewById(R.id.arrow);
        mArrow.setOnClickListener(this);
        mAccountsView = view.findViewById(R.id.accounts);
        mAccountsList = (LinearLayout) view.findViewById(R.id.accounts_list);

        // The current token marks which stored account is signed in; that account is skipped, so
        // the list holds only accounts to switch to.
        final String accessToken = Store.getAccessToken(getActivity());

        // With no other stored accounts, the accounts section ends up with no rows, only the
        // logout entry.
        for (final Account account : Store.getAccounts(getActivity())) {
            if (!account.accessToken.equals(accessToken)) {
                // Inflated with the list as parent for layout params but not attached; addView
                // below attaches it once the row is filled.
                View accountView = LayoutInflater.from(getActivity()).inflate(R.layout.item_account, mAccountsList, false);
                ((TextView) accountView.findViewById(R.id.username)).setText(account.user.username);

                Picasso.with(getActivity())
                        .load(account.user.profile_picture)
                        .fit()
                        .placeholder(R.drawable.profile_image_placeholder)
                        .transform(new CropCircleTransformation(getActivity()))
                        .into((ImageView) accountView.findViewById(R.id.profile_image));

                // Each row captures its own final account, so a tap switches to exactly that
                // account.
                accountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchAccount(account);
                    }
                });

                mAccountsList.addView(accountView);
            }
        }

        view.findViewById(R.id.logout).setOnClickListener(this);

        initNavigation(view);
    }

    private void initNavigation(View view) {
        mNavigationView = view.findViewById(R.id.navigation);
        TextView feed = (TextView) view.findViewById(R.id.feed);
        feed.setOnClickListener(this);
        TextView profile = (TextView) view.findViewById(R.id.profile);
        profile.setOnClickListener(this);
        TextView likes = (TextView) view.findViewById(R.id.likes);
        likes.setOnClickListener(this);
        TextView whatsHot = (TextView) view.findViewById(R.id.whats_hot);
        whatsHot.setOnClickListener(this);
        TextView nearby = (TextView) view.findViewById(R.id.nearby);
        nearby.setOnClickListener(this);
        TextView settings = (TextView) view.findViewById(R.id.settings);
        settings.setOnClickListener(this);
        TextView about = (TextView) view.findViewById(R.id.about);
        about.setOnClickListener(this);
        TextView addAccount = (TextView) view.findViewById(R.id.add_account);
        addAccount.setOnClickListener(this);

        boolean free = getResources().getBoolean(R.bool.free);

        // Premium items are shown greyed out in the free version
        if (free) {
            // Each premium entry gets the disabled text color and its icon re-tinted to the same
            // color, wrapped as a bitmap drawable. Feed and logout keep their normal look.
            int disabledColor = getResources().getColor(R.color.text_disabled);
            
            profile.setTextColor(disabledColor);
            Drawable profileIcon = getResources().getDrawable(R.drawable.ic_account_box_black_24dp);
            profile.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), Utils.tint(profileIcon, disabledColor)), null, null, null);
            
            likes.setTextColor(disabledColor);
            Drawable likesIcon = getResources().getDrawable(R.drawable.ic_favorite_black_24dp);
            likes.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), Utils.tint(likesIcon, disabledColor)), null, null, null);
            
            whatsHot.setTextColor(disabledColor);
            Drawable whatsHotIcon = getResources().getDrawable(R.drawable.ic_whatshot_black_24dp);
            whatsHot.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), Utils.tint(whatsHotIcon, disabledColor)), null, null, null);
            
            Drawable nearbyIcon = getResources().getDrawable(R.drawable.ic_room_black_24dp);
            nearby.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), Utils.tint(nearbyIcon, disabledColor)), null, null, null);
            nearby.setTextColor(disabledColor);
            
            Drawable addAccountIcon = getResources().getDrawable(R.drawable.ic_add_black_24dp);
            addAccount.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), Utils.tint(addAccountIcon, disabledColor)), null, null, null);
            ((TextView) view.findViewById(R.id.add_account)).setTextColor(disabledColor);
        }

        // Settings and about are hidden in every build, so onClick has no case for them.
        settings.setVisibility(View.GONE);
        about.setVisibility(View.GONE);
    }

    /**
     * Exactly one of the account list and the navigation entries is visible at a time. The arrow
     * points up while accounts are open and down otherwise.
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

    private void load() {
        // Skips the request when offline; isOnline then shows the offline toast itself.
        if (isOnline()) {
            // A plain Retrofit callback whose failure branch does nothing, so on error the header
            // keeps its layout defaults.
            APIService.getInstance(getActivity()).getService().self(new Callback<ServiceResponse<User>>() {
                @Override
                public void success(ServiceResponse<User> serviceResponse, Response response) {
                    mUsername.setText(serviceResponse.data.username);
                    mFullName.setText(serviceResponse.data.full_name);

                    // An empty or null full name hides its line so the username stands alone.
                    if (TextUtils.isEmpty(serviceResponse.data.full_name)) {
                        mFullName.setVisibility(View.GONE);
                    }

                    // The same picture is loaded twice: cropped to a circle for the avatar and
                    // blurred for the header background.
                    Picasso.with(getActivity())
                            .load(serviceResponse.data.profile_picture)
                            .placeholder(R.drawable.profile_image_placeholder)
                            .fit()
                            .transform(new CropCircleTransformation(getActivity()))
                            .into(mProfileImage);

                    Picasso.with(getActivity())
                            .load(serviceResponse.data.profile_picture)
                            .transform(new BlurTransformation(getActivity()))
                            .into(mBlurredProfileImage);
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    private void logout() {
        // Clearing the token and web cookies makes the authentication screen start a fresh
        // sign-in. Finishing the activity removes the signed-out screen from the back stack.
        Store.setAccessToken(getActivity(), null);
        CookieManager.getInstance().removeAllCookie();
        startActivity(new Intent(getActivity(), AuthenticationActivity.class));
        getActivity().finish();
    }

    private void addAccount() {
        // Cookies are cleared so the web sign-in starts fresh, but the current token is left as it
        // is.
        CookieManager.getInstance().removeAllCookie();
        startActivity(new Intent(getActivity(), AuthenticationActivity.class));
        getActivity().finish();
    }

    private void switchAccount(Account account) {
        // Storing the chosen token and restarting MainActivity makes the app reload under that
        // account; finishing drops the old activity.
        Store.setAccessToken(getActivity(), account.accessToken);
        startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        // There are two tables of actions: the free build routes premium entries to a premium-info
        // event, while the full build navigates or acts directly.
        if (isFree()) {
            switch (v.getId()) {
                case R.id.user_selection:
                    switchViews();
                    break;

                case R.id.feed:
                    BusProvider.getInstance().post(new NavigationItemSelectedEvent(NAVIGATION_FEED));
                    break;

                case R.id.profile:
                    // Each premium entry passes a short description of the feature with the event.
                    BusProvider.getInstance().post(new MainActivity.ShowPremiumInfoEvent("View profile"));
                    break;

                case R.id.likes:
                    BusProvider.getInstance().post(new MainActivity.ShowPremiumInfoEvent("View posts you\'ve liked"));
                    break;

                case R.id.whats_hot:
                    BusProvider.getInstance().post(new MainActivity.ShowPremiumInfoEvent("Whats hot"));
                    break;

                case R.id.nearby:
                    BusProvider.getInstance().post(new MainActivity.ShowPremiumInfoEvent("View nearby posts"));
                    break;

                case R.id.add_account:
                    BusProvider.getInstance().post(new MainActivity.ShowPremiumInfoEvent("Using multiple accounts"));
                    break;

                case R.id.logout:
                    logout();
                    break;
            }
        } else {
            // Profile, likes and nearby have no case in this branch, so taps on them do nothing
            // here.
            switch (v.getId()) {
                case R.id.user_selection:
                    switchViews();
                    break;

                case R.id.feed:
                    BusProvider.getInstance().post(new NavigationItemSelectedEvent(NAVIGATION_FEED));
                    break;

                case R.id.whats_hot:
                    // Only the full build navigates to what's hot; the free build posts a
                    // premium-info event for the same entry.
                    BusProvider.getInstance().post(new NavigationItemSelectedEvent(NAVIGATION_WHATS_HOT));
                    break;

                case R.id.add_account:
                    addAccount();
                    break;

                case R.id.logout:
                    logout();
                    break;
            }
        }
    }

    /**
     * A bus event carrying one of the NAVIGATION_ keys. It is an inner class, so each instance
     * keeps a reference to the fragment that created it.
     */
    public class NavigationItemSelectedEvent {
        public String item;

        public NavigationItemSelectedEvent(String item) {
            this.item = item;
        }
    }
}
