/*
 * Drives the side navigation drawer: a user header, an accounts panel and a list of navigation
 * items built from parallel title and icon arrays indexed by item id. Clicks become bus events
 * (NavigationEvent, or QueryHolder for items gated by isFree()), selectedItem is updated, and the
 * list is rebuilt shortly after so the highlight follows. When isFree() is true, ids missing from
 * enabledItemIds are drawn disabled and a Premium item is added; otherwise everything is enabled
 * and other stored accounts are listed for switching. The header shows the cached user at once and
 * is refreshed from the API when a network is available.
 */
package com.syvefen.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.syvefen.MainActivity;
import com.syvefen.activity.AuthenticationActivity;
import com.syvefen.activity.QueryHolder;
import com.syvefen.api.ApiClient;
import com.syvefen.cache.CacheManager;
import com.syvefen.free.R;
import com.syvefen.model.Account;
import com.syvefen.model.ServiceResponse;
import com.syvefen.model.User;
import com.syvefen.transform.BlurTransformation;
import com.syvefen.transform.CircleTransformation;
import com.syvefen.util.AccountStore;
import com.syvefen.util.AppUtils;
import com.syvefen.util.BusProvider;
import com.syvefen.util.CacheFiles;
import com.syvefen.util.CircleOutlineProvider;
import com.syvefen.util.Preferences;
import com.syvefen.util.SampleData;
import com.syvefen.util.ThemeUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NavigationDrawerFragment extends BaseFragment implements View.OnClickListener {

  private static final String TAG = NavigationDrawerFragment.class.getSimpleName();
  /**
   * Order must match iconResIds and the ITEM_ constants: entry 3 is the likes title because
   * ITEM_LIKES is 3.
   */
  private static final int[] titleResIds =
      new int[] {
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
  private static final int[] iconResIds =
      new int[] {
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
  /**
   * When isFree() is true only these ids are enabled, so Nearby (5) and Add account (9) appear
   * disabled. Boxed Integer is needed so Arrays.asList gives a list whose contains can find an int
   * id.
   */
  private static final Integer[] enabledItemIds = new Integer[] {
      0, 1, 2, 3, 4, 6, 7, 8, 10 };

  // Item ids, also indices into titleResIds and iconResIds
  public static final int ITEM_FEED = 0;
  public static final int ITEM_PROFILE = 1;
  public static final int ITEM_ACTIVITY = 2;
  public static final int ITEM_LIKES = 3;
  public static final int ITEM_WHATS_HOT = 4;
  public static final int ITEM_NEARBY = 5;
  public static final int ITEM_SETTINGS = 6;
  private static final int ITEM_FEEDBACK = 7;
  private static final int ITEM_PREMIUM = 8;
  private static final int ITEM_ADD_ACCOUNT = 9;
  private static final int ITEM_LOGOUT = 10;

  /**
   * Id of the highlighted item; it is read when each item view is created, so changing it alone
   * does not redraw anything.
   */
  private int selectedItem;

  private TextView usernameView;
  private TextView fullNameView;
  private ImageView profileImageView;
  private ImageView blurredProfileImageView;
  private ImageView arrowView;
  private ViewGroup navigationContainer;
  private LinearLayout accountsContainer;
  private LinearLayout accountsListContainer;

  /**
   * Views of the navigation items in the order of visibleItemIds, not indexed by item id.
   */
  private List<View> drawerItemViews = new ArrayList<>();
  private List<Integer> visibleItemIds = new ArrayList<>();
  /**
   * Null until a cached or fetched user exists; the profile item does nothing while it is null.
   */
  User user;

  public NavigationDrawerFragment() {
  }

  public static NavigationDrawerFragment newInstance() {
    NavigationDrawerFragment fragment = new NavigationDrawerFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // The selection is restored before setupViews builds the items, so the restored item is the
    // one highlighted.
    if (savedInstanceState != null) {
      selectedItem = savedInstanceState.getInt("navdrawer_selection");
    }
    View view = inflater.inflate(R.layout.fragment_drawer, container, false);
    setupViews(view);
    loadUser();
    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered for the fragment's whole lifetime rather than only while started, so
    // BackToFeedEvent is handled even while the drawer is not visible.
    BusProvider.getBus().register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    BusProvider.getBus().unregister(this);
  }

  @Subscribe
  public void onBackToFeed(BackToFeedEvent event) {
    // Rebuilding redraws the highlight.
    selectedItem = ITEM_FEED;
    buildMenuItems();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Saved under the same key that onCreateView reads back.
    outState.putInt("navdrawer_selection", selectedItem);
    super.onSaveInstanceState(outState);
  }

  private void setupViews(View view) {
    usernameView = (TextView) view.findViewById(R.id.username);
    fullNameView = (TextView) view.findViewById(R.id.full_name);

    profileImageView = (ImageView) view.findViewById(R.id.profile_image);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // setOutlineProvider exists only from Lollipop on, so older devices skip the circular
      // outline.
      profileImageView.setOutlineProvider(new CircleOutlineProvider());
    }
    blurredProfileImageView = (ImageView) view.findViewById(R.id.blurred_profile_image);
    profileImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onNavigationItemClicked(ITEM_PROFILE);
      }
    });
    view.findViewById(R.id.user_selection).setOnClickListener(this);
    arrowView = (ImageView) view.findViewById(R.id.arrow);
    accountsContainer = (LinearLayout) view.findViewById(R.id.accounts);
    accountsListContainer = (LinearLayout) view.findViewById(R.id.accounts_list);

    // Other accounts are listed only when isFree() is false; the selected account is skipped, so
    // each row switches to a different account.
    if (!isFree()) {
      AccountStore.getSelectedAccount(getActivity());
      List<Account> accounts = AccountStore.getAccounts(getActivity());
      for (final Account account : accounts) {
        if (!account.selected) {
          View accountView =
              LayoutInflater.from(getActivity()).inflate(R.layout.item_account,
                  accountsListContainer, false);
          TextView textView = (TextView) accountView.findViewById(R.id.username);
          textView.setText(account.user.username);
          ImageView imageView = (ImageView) accountView.findViewById(R.id.profile_image);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView.setOutlineProvider(new CircleOutlineProvider());
          }
          Glide.with(this).load(account.user.profile_picture)
              .placeholder(ThemeUtils.getThemeAttrResourceId(getActivity(), R.attr.profileImagePlaceholder))
              .bitmapTransform(new Transformation[] {new CircleTransformation(getActivity())})
              .into(imageView);
          accountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              switchAccount(account);
            }
          });
          accountsListContainer.addView(accountView);
        }
      }
    }

    // Add account and Logout are built with createDrawerItem, so their clicks also go through
    // onNavigationItemClicked, but they live in the accounts panel and are never highlighted. Add
    // account is enabled only when isFree() is false; Logout is in enabledItemIds, so it is always
    // enabled.
    View addAccountView = createDrawerItem(ITEM_ADD_ACCOUNT, accountsContainer);
    applyItemState(addAccountView, false, !isFree());
    accountsContainer.addView(addAccountView);

    View logoutView = createDrawerItem(ITEM_LOGOUT, accountsContainer);
    applyItemState(logoutView, false, isItemEnabled(ITEM_LOGOUT));
    accountsContainer.addView(logoutView);

    navigationContainer = (ViewGroup) view.findViewById(R.id.navigation);
    // Must come after navigationContainer is assigned, since rebuilding fills that container.
    buildMenuItems();
  }

  private void buildMenuItems() {
    // Cleared first so repeated calls, such as from onBackToFeed, do not append duplicate ids.
    visibleItemIds.clear();
    visibleItemIds.add(ITEM_FEED);
    visibleItemIds.add(ITEM_PROFILE);
    visibleItemIds.add(ITEM_ACTIVITY);
    visibleItemIds.add(ITEM_LIKES);
    visibleItemIds.add(ITEM_WHATS_HOT);
    // Nearby is always listed; when isFree() is true it is only drawn disabled.
    visibleItemIds.add(ITEM_NEARBY);
    visibleItemIds.add(ITEM_SETTINGS);
    visibleItemIds.add(ITEM_FEEDBACK);
    if (isFree()) {
      visibleItemIds.add(ITEM_PREMIUM);
    }
    rebuildNavigation();
  }

  final void rebuildNavigation() {
    // Old views are removed first; otherwise each rebuild would append another full copy of the
    // list.
    navigationContainer.removeAllViews();
    drawerItemViews.clear();
    int i = 0;
    for (int itemId : visibleItemIds) {
      // A divider goes in just before Settings, setting apart Settings and every item after it.
      if (itemId == ITEM_SETTINGS) {
        View divider =
            getActivity().getLayoutInflater()
                .inflate(R.layout.item_drawer_divider, navigationContainer, false);
        navigationContainer.addView(divider);
      }
      // i counts only visible items, so with isFree() true Premium lands at index 8 and the
      // divider is not counted.
      drawerItemViews.add(i, createDrawerItem(itemId, navigationContainer));
      navigationContainer.addView(drawerItemViews.get(i));
      i++;
    }
  }

  private View createDrawerItem(final int itemId, ViewGroup container) {
    View drawerItem = getActivity().getLayoutInflater().inflate(R.layout.item_drawer, container, false);
    ImageView iconView = (ImageView) drawerItem.findViewById(R.id.icon);
    TextView titleView = (TextView) drawerItem.findViewById(R.id.title);
    int iconRes = 0;
    // Out-of-range ids leave the resource at 0; an icon of 0 is skipped and the view keeps its
    // layout default.
    if (itemId >= 0 && itemId < iconResIds.length) {
      iconRes = iconResIds[itemId];
    }
    int titleRes = 0;
    if (itemId >= 0 && itemId < titleResIds.length) {
      titleRes = titleResIds[itemId];
    }
    if (iconRes > 0) {
      iconView.setImageResource(iconRes);
    }
    titleView.setText(getString(titleRes));
    // Only the Premium title is shown in upper case.
    if (itemId == ITEM_PREMIUM) {
      titleView.setText(titleView.getText().toString().toUpperCase());
    }
    // The highlight reflects selectedItem at build time; a later change needs a rebuild to show.
    applyItemState(drawerItem, itemId == selectedItem, isItemEnabled(itemId));
    drawerItem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onNavigationItemClicked(itemId);
      }
    });
    return drawerItem;
  }

  private void applyItemState(View drawerItem, boolean selected, boolean enabled) {
    ImageView imageView = (ImageView) drawerItem.findViewById(R.id.icon);
    TextView textView = (TextView) drawerItem.findViewById(R.id.title);
    View selectedBackground = drawerItem.findViewById(R.id.selected_background);
    applyTextState(textView, selected, enabled);
    applyIconState(imageView, selected, enabled);
    // The selected background shows only when the item is both enabled and selected, so a selected
    // but disabled item looks like any other disabled item.
    selectedBackground.setVisibility(enabled && selected ? View.VISIBLE : View.GONE);
  }

  private void applyTextState(TextView textView, boolean selected, boolean enabled) {
    // Starts from the TextView's own default color, which is kept for enabled items that are
    // unselected or shown in the dark theme.
    int textColor = textView.getTextColors().getDefaultColor();
    // Disabled wins over selected; the primary color is used only for a selected item outside the
    // dark theme.
    if (!enabled) {
      textColor = getResources().getColor(R.color.text_disabled);
    } else if (selected && !Preferences.isDarkTheme(textView.getContext())) {
      textColor = ThemeUtils.getThemeAttrData(getActivity(), R.attr.colorPrimary);
    }
    textView.setTextColor(textColor);
  }

  private void applyIconState(ImageView imageView, boolean selected, boolean enabled) {
    // Icons default to grey and follow the same rules as the text, applied as a color filter.
    int iconColor = getResources().getColor(R.color.grey);
    if (!enabled) {
      iconColor = getResources().getColor(R.color.text_disabled);
    } else if (selected && !Preferences.isDarkTheme(imageView.getContext())) {
      iconColor = ThemeUtils.getThemeAttrData(getActivity(), R.attr.colorPrimary);
    }
    imageView.setColorFilter(iconColor);
  }

  private void onNavigationItemClicked(int itemId) {
    // Feed, Profile, Activity, Likes, What's hot and Settings post a NavigationEvent and become
    // the selection; Premium, Feedback, Add account and Logout leave the selection unchanged.
    // Profile acts only once a user is loaded and attaches it to the event.
    switch (itemId) {
      case ITEM_FEED:
        BusProvider.getBus().post(new NavigationEvent(this, ITEM_FEED));
        selectedItem = itemId;
        break;
      case ITEM_PROFILE:
        if (user != null) {
          selectedItem = itemId;
          NavigationEvent event = new NavigationEvent(this, ITEM_PROFILE);
          event.user = user;
          BusProvider.getBus().post(event);
        }
        break;
      case ITEM_NEARBY:
        if (isFree()) {
          // With isFree() true, Nearby posts a QueryHolder with the premium-feature message
          // instead of navigating, and the selection stays as it was.
          BusProvider.getBus().post(new QueryHolder(getString(R.string.premium_feature_nearby)));
        } else {
          BusProvider.getBus().post(new NavigationEvent(this, ITEM_NEARBY));
          selectedItem = ITEM_NEARBY;
        }
        break;
      case ITEM_WHATS_HOT:
        BusProvider.getBus().post(new NavigationEvent(this, ITEM_WHATS_HOT));
        selectedItem = itemId;
        break;
      case ITEM_PREMIUM:
        // A QueryHolder with a null message is posted for the Premium item.
        BusProvider.getBus().post(new QueryHolder(null));
        break;
      case ITEM_SETTINGS:
        BusProvider.getBus().post(new NavigationEvent(this, ITEM_SETTINGS));
        selectedItem = itemId;
        break;
      case ITEM_FEEDBACK:
        AppUtils.sendFeedbackEmail(getActivity(), getString(R.string.feedback_subject),
            getString(R.string.feedback_message) + ":");
        break;
      case ITEM_ACTIVITY:
        selectedItem = itemId;
        BusProvider.getBus().post(new NavigationEvent(this, ITEM_ACTIVITY));
        break;
      case ITEM_LIKES:
        BusProvider.getBus().post(new NavigationEvent(this, ITEM_LIKES));
        selectedItem = itemId;
        break;
      case ITEM_ADD_ACCOUNT:
        addAccount();
        break;
      case ITEM_LOGOUT:
        logout();
        break;
    }
    // Every click, handled or not, schedules a rebuild 250 ms later on this thread's looper so the
    // new selection is drawn; the getActivity check skips it once the fragment has been detached,
    // for example after logout finishes the activity.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (getActivity() != null) {
          rebuildNavigation();
        }
      }
    }, 250L);
  }

  private boolean isItemEnabled(int itemId) {
    // When isFree() is false every id is enabled; otherwise, for example, 5 gives false and 6
    // gives true.
    return !isFree() || Arrays.asList(enabledItemIds).contains(itemId);
  }

  private void toggleAccountsPanel() {
    // The accounts panel and the navigation list are shown alternately; the arrow points up while
    // the accounts panel is open.
    if (accountsContainer.getVisibility() == View.VISIBLE) {
      accountsContainer.setVisibility(View.GONE);
      navigationContainer.setVisibility(View.VISIBLE);
      arrowView.setImageResource(R.drawable.ic_arrow_drop_down_white_24dp);
    } else {
      accountsContainer.setVisibility(View.VISIBLE);
      navigationContainer.setVisibility(View.GONE);
      arrowView.setImageResource(R.drawable.ic_arrow_drop_up_white_24dp);
    }
  }

  private void loadUser() {
    // The cached user is bound first so the header fills without waiting for the network; when
    // offline that is all that happens.
    user = CacheFiles.loadUser(getActivity());
    bindUser();
    if (!isNetworkAvailable()) {
      return;
    }

    ApiClient.getInstance(getActivity()).getService().self(new Callback<ServiceResponse<User>>() {
      @Override
      public void success(ServiceResponse<User> userServiceResponse, Response response) {
        // The callback can arrive after the fragment is detached, in which case the response is
        // dropped.
        if (isAdded()) {
          user = userServiceResponse.data;
          CacheFiles.saveUser(getActivity(), user);
          Account account = AccountStore.getSelectedAccount(getActivity());
          // The fresh user is also stored on the selected account, so account rows built from it
          // show current names and pictures.
          account.user = user;
          AccountStore.updateAccount(getActivity(), account);
          bindUser();
        }
      }

      // Failures are ignored; the header keeps showing the cached user.
      @Override
      public void failure(RetrofitError retrofitError) {
      }
    });
  }

  final void bindUser() {
    // With no user nothing changes and the header keeps its layout defaults.
    if (user != null) {
      // In mock mode the user is replaced by sample data before binding, and the field keeps the
      // sample user afterwards.
      if (isMock()) {
        user = SampleData.getCurrentUser();
      }
      usernameView.setText(user.username);
      fullNameView.setText(user.full_name);
      if (TextUtils.isEmpty(user.full_name)) {
        fullNameView.setVisibility(View.GONE);
      } else {
        fullNameView.setVisibility(View.VISIBLE);
      }
      // The same picture URL is loaded twice: circle-cropped into the avatar and blurred into
      // blurredProfileImageView.
      Glide.with(this).load(user.profile_picture)
          .placeholder(ThemeUtils.getThemeAttrResourceId(getActivity(), R.attr.profileImagePlaceholder))
          .bitmapTransform(new Transformation[] {new CircleTransformation(getActivity())})
          .into(profileImageView);
      Glide.with(this).load(user.profile_picture)
          .transform(new BitmapTransformation[] {new BlurTransformation(getActivity())})
          .into(blurredProfileImageView);
    }
  }

  private void logout() {
    // The selected account, cached user and cookies are all cleared before the sign-in activity
    // starts and this activity finishes.
    AccountStore.removeSelectedAccount(getActivity());
    CacheFiles.saveUser(getActivity(), null);
    CookieManager.getInstance().removeAllCookie();
    startActivity(new Intent(getActivity(), AuthenticationActivity.class));
    getActivity().finish();
  }

  private void addAccount() {
    if (isFree()) {
      BusProvider.getBus().post(new QueryHolder(getString(R.string.add_account)));
    } else {
      // Cookies are cleared, but unlike logout the current account and cached user are kept.
      CookieManager.getInstance().removeAllCookie();
      startActivity(new Intent(getActivity(), AuthenticationActivity.class));
      getActivity().finish();
    }
  }

  private void switchAccount(Account account) {
    // Switching clears the cached user, the CacheManager data and the last notification time (set
    // to 0) before restarting MainActivity, so the restart does not start from the previous
    // account's cached user or data.
    AccountStore.selectAccount(getActivity(), account);
    CacheFiles.saveUser(getActivity(), null);
    CacheManager.getInstance().clear(getActivity());
    AccountStore.setLastNotificationTime(getActivity(), 0L);
    startActivity(new Intent(getActivity(), MainActivity.class));
    getActivity().finish();
  }

  @Override
  public void onClick(View v) {
    // Only the user selection area uses this listener; other views have their own anonymous
    // listeners.
    switch (v.getId()) {
      case R.id.user_selection:
        toggleAccountsPanel();
        break;
    }
  }
}
