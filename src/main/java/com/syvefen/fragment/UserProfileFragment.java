/*
 * Profile screen showing a user's header (cover, avatar, name, counts, description, follow
 * buttons) above a paged grid of their media; the header folds into the toolbar as the grid
 * scrolls. onCreate decodes the user and flags from the arguments. onCreateView binds the views,
 * attaches listeners and starts the image loads, then shows the content at once or after the
 * window's enter transition. showContent starts loading the user, the relationship and the media.
 * Results come back through small callback classes that write into the package-private fields here
 * and call these methods. Work that depends on layout runs in one-shot pre-draw listeners, and
 * once the avatar is placed every grid scroll step calls updateParallax.
 */
package com.syvefen.fragment;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.google.gson.Gson;
import com.syvefen.adapter.UserGridAdapter;
import com.syvefen.api.ApiClient;
import com.syvefen.cache.CachedFeed;
import com.syvefen.event.SetStatusBarTransparencyEvent;
import com.syvefen.ui.dialog.UnfollowListener;
import com.syvefen.free.R;
import com.syvefen.model.Account;
import com.syvefen.model.Media;
import com.syvefen.model.Relationship;
import com.syvefen.model.Relationship.Status;
import com.syvefen.model.User;
import com.syvefen.transform.BlurTransformation;
import com.syvefen.transform.CircleTransformation;
import com.syvefen.util.AccountStore;
import com.syvefen.util.AppUtils;
import com.syvefen.util.BusProvider;
import com.syvefen.util.GridSpacingDecoration;
import com.syvefen.util.MediaFeedView;
import com.syvefen.util.Preferences;
import com.syvefen.util.SampleData;
import com.syvefen.util.TextLinkifier;
import com.syvefen.util.ThemeUtils;
import com.syvefen.view.ObservableScrollView;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Implements UnfollowListener so the confirmation dialog can report back, and MediaFeedView to
 * expose the grid and its media list.
 */
public class UserProfileFragment extends BaseFragment implements UnfollowListener, MediaFeedView {

    /**
     * Shown profile. It is decoded from the arguments in onCreate, replaced by UserCallback with
     * fresh data, and replaced by sample data in mock mode.
     */
    User user;
    /**
     * Viewer's relationship to user, set by RelationshipCallback and FollowCallback and null until
     * one of them succeeds. FollowCallback.failure reads it to undo the early button change.
     */
    Relationship relationship;

    /**
     * True when the selected account is this user; all follow buttons are then hidden and the edit
     * menu appears.
     */
    boolean isOwnProfile;
    /**
     * Set only by showPrivateState; a later follow click then shows REQUESTED instead of FOLLOWS.
     */
    private boolean isPrivate;

    /**
     * Whether content waits for the window enter transition; computed once in onCreate.
     */
    private boolean animateEnter;

    private boolean isTopLevel;

    /**
     * Two-step gate for onProfileImageReady: the first call sets it, and a later call resumes the
     * postponed enter transition.
     */
    private boolean enterTransitionDone;

    /**
     * Status bar scrim. It stays null below KitKat, which is why code outside initToolbar checks
     * it for null.
     */
    private View statusBarBackground;

    RecyclerView mediaGrid;
    private GridLayoutManager gridLayoutManager;

    /**
     * Layout slot whose measured left and top position the floating profileImage is moved onto.
     */
    View profileImagePlaceholder;

    ImageView profileImage;
    private ImageView toolbarProfileImage;
    private ImageView coverPhoto;

    View overlay;
    View header;
    private LinearLayout postCountLayout;
    private TextView postCountView;
    private LinearLayout followerCountLayout;
    private TextView followerCountView;
    private LinearLayout followingCountLayout;
    private TextView followingCountView;

    private TextView username;
    private TextView toolbarTitle;
    TextView description;
    TextView emptyView;

    /**
     * Grid adapter. Its cache holds the pagination cursor that loadMedia and LoadMoreListener
     * read.
     */
    UserGridAdapter mediaAdapter;

    private ViewGroup countsContainer;
    private Button followButton;
    private Button followingButton;
    private Button requestedButton;
    private ViewGroup toolbarContainer;

    /**
     * Stores the user as Gson JSON plus three flags in the arguments. no_transition and direct
     * each turn off the enter animation; top_level chooses the toolbar setup and the status bar
     * offset.
     */
    public static UserProfileFragment newInstance(User user, boolean noTransition, boolean direct, boolean topLevel) {
        Bundle args = new Bundle();
        args.putString("user", new Gson().toJson(user));
        args.putBoolean("no_transition", noTransition);
        args.putBoolean("direct", direct);
        args.putBoolean("top_level", topLevel);
        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public UserProfileFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Rebuilds the user from the JSON that newInstance wrote.
        user = new Gson().fromJson(args.getString("user"), User.class);

        // With no selected account isOwnProfile stays false, and the profile is treated as someone
        // else's.
        Account account = AccountStore.getSelectedAccount(getActivity());
        if (account != null) {
            if (account.user.id.equals(user.id)) {
                isOwnProfile = true;
            }
        }

        // Example: on Lollipop, a first creation with both flags false animates. A restored
        // fragment (savedInstanceState non-null), or one where either flag is true, shows its
        // content at once.
        animateEnter = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && savedInstanceState == null
                && !args.getBoolean("no_transition", false)
                && !args.getBoolean("direct", false);

        isTopLevel = args.getBoolean("top_level");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // Order matters here. bindViews fills the fields that setupClickListeners and loadImages
        // use, and initToolbar inside it sets toolbarTitle before bindUsername reads it.
        bindViews(view);
        setupClickListeners(view);
        bindUsername();
        loadImages();

        // The Lollipop check is repeated here because getEnterTransition and Transition need that
        // API level.
        if (animateEnter && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition enterAnim = getActivity().getWindow().getEnterTransition();
            enterAnim.addListener(new EnterTransitionListener(this));
        } else {
            showContent();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume, so the status bar is made transparent again when the screen
        // returns to the front.
        BusProvider.getBus().post(new SetStatusBarTransparencyEvent(true));
    }

    /**
     * Makes the toolbar, header, username and grid visible, then starts the user, relationship and
     * media loads. It is reached directly from onCreateView or through RevealAnimatorListener, and
     * each call sends new requests.
     */
    final void showContent() {
        toolbarContainer.setVisibility(View.VISIBLE);
        header.setVisibility(View.VISIBLE);
        username.setVisibility(View.VISIBLE);
        mediaGrid.setVisibility(View.VISIBLE);

        refreshUser();
        loadMedia();
    }

    private void bindViews(View view) {
        initToolbar(view);
        setupProfileImage(view);
        setupMediaGrid(view);

        overlay = view.findViewById(R.id.overlay);
        header = view.findViewById(R.id.header);
        coverPhoto = (ImageView) view.findViewById(R.id.cover_photo);
        username = (TextView) view.findViewById(R.id.username);
        description = (TextView) view.findViewById(R.id.description);
        postCountView = (TextView) view.findViewById(R.id.user_detail_post_count);
        countsContainer = (ViewGroup) view.findViewById(R.id.user_detail_counts);
        followerCountView = (TextView) view.findViewById(R.id.user_detail_follower_count);
        followingCountView = (TextView) view.findViewById(R.id.user_detail_following_count);
        followButton = (Button) view.findViewById(R.id.user_detail_follow_btn);
        followingButton = (Button) view.findViewById(R.id.user_detail_following_btn);
        requestedButton = (Button) view.findViewById(R.id.user_detail_requested_btn);
        // Own profile hides these two at once; followButton is hidden later, when
        // updateFollowButtons runs.
        if (isOwnProfile) {
            followingButton.setVisibility(View.GONE);
            requestedButton.setVisibility(View.GONE);
        }
        emptyView = (TextView) view.findViewById(R.id.empty);
        postCountLayout = (LinearLayout) view.findViewById(R.id.user_detail_post_count_lin_layout);
        followerCountLayout = (LinearLayout) view.findViewById(R.id.user_detail_follower_count_lin_layout);
        followingCountLayout = (LinearLayout) view.findViewById(R.id.user_detail_following_count_lin_layout);

        // statusBarBackground exists only after the KitKat branch of initToolbar, hence the null
        // check; in light theme this replaces the scrim colour set there.
        if (Preferences.isLightTheme(getActivity()) && statusBarBackground != null) {
            statusBarBackground.setVisibility(View.VISIBLE);
            statusBarBackground.setBackgroundColor(Color.parseColor("#33000000"));
        }
    }

    private void setupMediaGrid(View view) {
        mediaGrid = (RecyclerView) view.findViewById(R.id.user_detail_media_grid);
        mediaAdapter = new UserGridAdapter(getActivity());

        // Column count comes from a resource, so it can differ per configuration; the spacing
        // decoration uses the same span count.
        gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.user_detail_grid_columns));
        mediaGrid.setLayoutManager(gridLayoutManager);
        mediaGrid.setAdapter(mediaAdapter);

        mediaGrid.addItemDecoration(new GridSpacingDecoration(gridLayoutManager.getSpanCount()));
    }

    private void setupProfileImage(View view) {
        profileImagePlaceholder = view.findViewById(R.id.profile_image_placeholder);
        profileImage = (ImageView) view.findViewById(R.id.profile_image);
        // Pivot at the top edge, so the scaling in updateParallax shrinks the avatar toward its
        // top instead of its centre.
        profileImage.setPivotY(0);
    }

    private void initToolbar(View view) {
        toolbarContainer = (ViewGroup) view.findViewById(R.id.toolbar_container);
        // toolbar is an inherited field. A top-level screen uses setupToolbar, while any other
        // screen gets a close icon and its own navigation click handler.
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (isTopLevel) {
            setupToolbar();
        } else {
            if (Preferences.isLightTheme(getActivity())) {
                Drawable upArrow = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(),
                        R.drawable.ic_clear_white_24dp));
                // mutate() keeps the tint from spreading to other users of the same drawable.
                DrawableCompat.setTint(upArrow.mutate(),
                        ThemeUtils.getThemeAttrData(getActivity(), R.attr.colorPrimary));

                toolbar.setNavigationIcon(upArrow);
            } else {
                toolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
            }
            toolbar.setNavigationOnClickListener(new NavigationClickListener(this));

            LinearLayout layout = (LinearLayout) view.findViewById(R.id.toolbar_content);
            // When the layout has this container, its right margin is set to one action bar
            // height.
            if (layout != null) {
                ((ViewGroup.MarginLayoutParams) layout.getLayoutParams()).rightMargin =
                        getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
            }
        }

        if (isOwnProfile) {
            toolbar.inflateMenu(R.menu.profile);
            toolbar.setOnMenuItemClickListener(new ToolbarMenuListener(this));

            // Light theme only: the edit icon is tinted with the accent colour.
            if (Preferences.isLightTheme(getActivity())) {
                int highlightColor = ThemeUtils.getThemeAttrData(getActivity(), R.attr.colorAccent);
                MenuItem settingsItem = toolbar.getMenu().findItem(R.id.action_edit);
                Drawable drawable = DrawableCompat.wrap(settingsItem.getIcon());
                DrawableCompat.setTint(drawable.mutate(), highlightColor);
                settingsItem.setIcon(drawable);
            }
        }

        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarProfileImage = (ImageView) toolbar.findViewById(R.id.toolbar_profile_image);

        // From Lollipop on, the layout draws under the status bar; the scrim is set up from KitKat
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }

            statusBarBackground = view.findViewById(R.id.status_bar_background);
            statusBarBackground.setBackgroundColor(Color.parseColor("#26000000"));

            // When the offset applies, the scrim takes the status bar's height, and the toolbar
            // container and header content grow by it. Example: a 24 px status bar and a 56 px
            // action bar give an 80 px toolbar container.
            if (useStatusBarOffset()) {
                statusBarBackground.getLayoutParams().height = AppUtils.getStatusBarHeight();
                toolbarContainer.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) + AppUtils.getStatusBarHeight();
                View content = view.findViewById(R.id.header_content);
                content.setPadding(content.getPaddingLeft(),
                        content.getPaddingTop() + AppUtils.getStatusBarHeight(),
                        content.getPaddingRight(),
                        content.getPaddingBottom());
            }
        }
    }

    /**
     * && binds tighter than ||, so this reads as Lollipop or later, or (KitKat or later and not
     * top-level); a top-level screen on KitKat gets no offset.
     */
    private boolean useStatusBarOffset() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isTopLevel;
    }

    private void bindUsername() {
        // toolbarTitle is looked up inside the toolbar and may be absent, so it is set only when
        // found.
        if (toolbarTitle != null) {
            toolbarTitle.setText(user.username);
        }
        username.setText(user.username);
    }

    private void setupClickListeners(View view) {
        followButton.setOnClickListener(new FollowClickListener(this));
        followingButton.setOnClickListener(new UnfollowDialogClickListener(this));
        requestedButton.setOnClickListener(new UnfollowClickListener(this));
        followerCountLayout.setOnClickListener(new ShowFollowersClickListener(this));
        followingCountLayout.setOnClickListener(new ShowFollowingClickListener(this));

        ObservableScrollView scrollView = (ObservableScrollView) view.findViewById(R.id.header_scroll_view);
        // The header scroll view may be absent from the layout; without it, the avatar does not
        // follow header scrolling.
        if (scrollView != null) {
            scrollView.setScrollViewListener(new ScrollViewListener(this, scrollView));
        }
        // Avatar placement waits for the first pre-draw, when the placeholder has its position.
        profileImagePlaceholder.getViewTreeObserver().addOnPreDrawListener(new ProfileImagePreDrawListener(this));
    }

    /**
     * Grows the overlay in a circle from the avatar's on-screen centre to a radius equal to the
     * overlay's larger side; RevealAnimatorListener then fades it out and shows the content.
     * Example: a 100x100 avatar at screen position (40, 200) centres the reveal at (90, 250).
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    final void animateReveal() {
        int cx = profileImage.getWidth() / 2;
        int cy = (profileImage.getHeight() / 2);

        int[] location = new int[2];
        profileImage.getLocationOnScreen(location);
        cx += location[0];
        cy += location[1];

        int finalRadius = Math.max(overlay.getWidth(), overlay.getHeight());

        Animator anim = ViewAnimationUtils.createCircularReveal(overlay, cx, cy, 0, finalRadius);
        overlay.setVisibility(View.VISIBLE);
        anim.start();
        anim.addListener(new RevealAnimatorListener(this));
    }

    private void loadImages() {
        // Light theme drops the cover photo for a plain white header; the blurred cover load below
        // still runs.
        if (Preferences.isLightTheme(coverPhoto.getContext())) {
            header.setBackgroundColor(Color.WHITE);
            coverPhoto.setVisibility(View.GONE);
        }

        // The profile picture also serves as the cover. It is loaded blurred into coverPhoto,
        // where CoverPhotoTarget also builds a palette from it.
        Glide.with(getActivity())
                .load(user.profile_picture)
                .asBitmap()
                .transform(new BlurTransformation(coverPhoto.getContext()))
                .into(new CoverPhotoTarget(this, coverPhoto));

        // Second load of the same picture, cropped to a circle, for the avatar. It is tied to the
        // fragment's lifecycle through Glide.with(this), while the cover load is tied to the
        // activity.
        Glide.with(this)
                .load(user.profile_picture)
                .bitmapTransform(new Transformation[]{new CircleTransformation(getActivity())})
                .into(new ProfileImageTarget(this, profileImage));
    }

    /**
     * Called from ProfileImagePreDrawListener and ignored once detached; the postponed transition
     * starts only on a call that finds the gate already set.
     */
    final void onProfileImageReady() {
        if (isAdded()) {
            if (enterTransitionDone) {
                ((FragmentActivity) getActivity()).supportStartPostponedEnterTransition();
            } else {
                enterTransitionDone = true;
            }
        }
    }

    final void bindProfile() {
        // Without counts, setCounts is skipped and the counts container keeps its visibility.
        if (user.counts != null) {
            String posts = AppUtils.formatNumber(user.counts.media);
            String followers = AppUtils.formatNumber(user.counts.followed_by);
            String follows = AppUtils.formatNumber(user.counts.follows);
            setCounts(posts, followers, follows);
        }

        // New text can change the header's height, so the grid padding is measured again before
        // the next draw.
        schedulePaddingUpdate();

        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(user.full_name)) {
            builder.append(user.full_name);
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, user.full_name.length(), 0);
        }
        if (!TextUtils.isEmpty(user.bio)) {
            if (builder.length() > 0) {
                builder.append(" \u2022 ");
            }
            builder.append(user.bio.replace("\n", " \u2022 "));
        }
        if (!TextUtils.isEmpty(user.website)) {
            if (builder.length() > 0) {
                builder.append(" \u2022 ");
            }
            builder.append(user.website
                    .replace("http://", "")
                    .replace("https://", ""));
        }
        description.setText(builder);
        // Turns URLs in the text into links; LinkMovementMethod makes those links respond to taps.
        TextLinkifier.linkifyUrls(description);
        description.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Each call adds another scroll listener, and with it another load-more trigger, so it is
     * meant to run once, from ProfileImagePreDrawListener.
     */
    final void addScrollListener() {
        mediaGrid.addOnScrollListener(new MediaScrollListener(this, gridLayoutManager, new LoadMoreListener(this)));
    }

    final void loadMedia() {
        if (isAdded()) {
            // Mock mode swaps in a sample user and sample media, binds them with status NONE, and
            // makes no request.
            if (isMock()) {
                user = SampleData.getProfileUser();
                bindUsername();
                bindProfile();
                updateFollowButtons(Status.NONE);
                List<Media> media = SampleData.getExploreMedia();
                mediaAdapter.addMedia(media);
            } else {
                // An empty cursor asks for the first page; otherwise next_max_id continues after
                // the last page loaded. Each request asks for 24 items.
                String cursor = "";
                if (mediaAdapter.cache.pagination != null && mediaAdapter.cache.pagination.hasNextId()) {
                    cursor = mediaAdapter.cache.pagination.next_max_id;
                }
                ApiClient.getInstance(getActivity()).getService().mediaForUser(24, user.id, cursor, new MediaFeedCallback(this));
            }
        }
    }

    /**
     * Portrait only: in other orientations this path never pads the grid below the header.
     */
    final void schedulePaddingUpdate() {
        if (isPortrait()) {
            header.getViewTreeObserver().addOnPreDrawListener(new HeaderPreDrawListener(this));
        }
    }

    /**
     * Distance scrolled past the grid's top padding, measured on the first attached child.
     * Example: a padding of 600 with the first child's top at 500 gives 100; with no children the
     * result is 0.
     */
    public int getScrollOffset(GridLayoutManager layoutManager) {
        int scrollOffset = 0;
        if (layoutManager.getChildCount() != 0) {
            View firstChild = layoutManager.getChildAt(0);
            scrollOffset = firstChild.getTop() - mediaGrid.getPaddingTop();
            scrollOffset = -scrollOffset;
        }
        return scrollOffset;
    }

    public void updateParallax() {
        int[] avatarLocation = new int[2];
        int[] titleLocation = new int[2];
        // Toolbar avatar and title positions are read only in portrait; otherwise both arrays stay
        // (0, 0).
        if (isPortrait()) {
            toolbarProfileImage.getLocationOnScreen(avatarLocation);
            toolbarTitle.getLocationOnScreen(titleLocation);
        }
        // Landscape skips everything below, so nothing moves.
        if (!isLandscape()) {
            int offset = getScrollOffset(gridLayoutManager);
            // Offset is clamped to the header's collapsible height, and interpolation to 1.
            // Example: a 600 px header and a 200 px toolbar container give a maximum of 400, and
            // scrolling 100 gives interpolation 0.25.
            int maxOffset = header.getHeight() - toolbarContainer.getHeight();
            if (offset > maxOffset) {
                offset = maxOffset;
            }
            float interpolation = (float) offset / (header.getHeight() - toolbarContainer.getHeight());
            if (interpolation > 1) {
                interpolation = 1;
            }

            header.setTranslationY(-offset);

            // Vertical offset that keeps the avatar centered within the toolbar height.
            int avatarTopPadding = (toolbar.getHeight() - AppUtils.dpToPx(40)) / 2;
            // Adds the status bar height only when initToolbar also shifted the toolbar for it.
            int totalAvatarTopPadding = useStatusBarOffset()
                    ? avatarTopPadding + AppUtils.getStatusBarHeight()
                    : avatarTopPadding;

            profileImage.setTranslationX(interpolate(offset, avatarLocation[0], profileImage.getLeft()));

            int destY = header.getHeight() - toolbarContainer.getHeight();

            // offset is subtracted because the header, which holds the avatar's start position,
            // has already moved up by offset.
            profileImage.setTranslationY(
                    interpolate(offset, totalAvatarTopPadding + destY, profileImage.getTop()) - offset);
            username.setTranslationX(interpolate(offset, titleLocation[0], username.getLeft()));
            username.setTranslationY(interpolate(offset, header.getHeight() - toolbar.getHeight(), username.getTop()));

            float scaleW = profileImage.getWidth();
            float destScaleW = toolbarProfileImage.getWidth();
            // Scale runs from 1 down to the toolbar avatar's width ratio. Example: a 100 px
            // avatar, a 40 px toolbar avatar and interpolation 0.25 give 1 - 0.6 × 0.25 = 0.85.
            float scale = 1.0f - (1.0f - destScaleW / scaleW) * interpolation;
            profileImage.setScaleX(scale);
            profileImage.setScaleY(scale);

            // Alpha falls from 255 to 0. Interpolation 0.25 gives (int)(255 × 0.75) = 191, and the
            // scrim below gets the complement, 64.
            int alpha = (int) (255 * (1 - interpolation));

            coverPhoto.setImageAlpha(alpha);

            // Dark theme only: the scrim grows more opaque as the header fades.
            if (statusBarBackground != null && !Preferences.isLightTheme(getActivity())) {
                statusBarBackground.setVisibility(View.VISIBLE);
                statusBarBackground.getBackground().setAlpha(255 - alpha);
            }

            description.setTextColor(description.getTextColors().withAlpha(alpha));
            description.setLinkTextColor(description.getLinkTextColors().withAlpha(alpha));

            ViewGroup followContainer = (ViewGroup)followButton.getParent();

            setChildrenAlpha(followContainer, alpha);
            setChildrenAlpha(countsContainer, alpha);

            // The count layouts are disabled only when the header is fully collapsed, when
            // interpolation is exactly 1.
            postCountLayout.setEnabled(interpolation != 1.0f);
            followerCountLayout.setEnabled(interpolation != 1.0f);
            followingCountLayout.setEnabled(interpolation != 1.0f);
        }
    }

    /**
     * Scales the gap between destLocation and initialLocation by offset over the collapsible
     * height, with the sign flipped by -offset. Example: destination 50, start 250, offset 100 and
     * height 400 give (50 - 250) × -100 / 400 = 50.
     */
    private float interpolate(int offset, int destLocation, int initialLocation) {
        return (destLocation - initialLocation) * (float) -offset / (header.getHeight() - toolbarContainer.getHeight());
    }

    /**
     * Recurses into nested groups. Button is tested before TextView because Button extends
     * TextView. Plain TextViews take description's colour list with the new alpha, not their own
     * colours.
     */
    private void setChildrenAlpha(ViewGroup group, int alpha) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button) {
                ((Button) child).getBackground().setAlpha(alpha);
                ((Button) child).setTextColor(((Button) child).getTextColors().withAlpha(alpha));
            } else if (child instanceof TextView) {
                ((TextView) child).setTextColor(description.getTextColors().withAlpha(alpha));
            } else if (child instanceof ViewGroup) {
                setChildrenAlpha((ViewGroup) child, alpha);
            }
        }
    }

    /**
     * Buttons change at once, before the request is sent. FollowCallback then applies the server's
     * relationship, or restores the previous status on failure. For the buttons, any action other
     * than "follow" counts as an unfollow; the action string is sent as given.
     */
    void changeRelationship(String action) {
        if (action.equals("follow")) {
            if (isPrivate) {
                updateFollowButtons(Status.REQUESTED);
            } else {
                updateFollowButtons(Status.FOLLOWS);
            }
        } else {
            updateFollowButtons(Status.NONE);
        }
        ApiClient.getInstance(getActivity()).getService().changeRelationship(user.id, action, new FollowCallback(this));
    }

    void updateFollowButtons(Status status) {
        if (isOwnProfile) {
            followButton.setVisibility(View.GONE);
            followingButton.setVisibility(View.GONE);
            requestedButton.setVisibility(View.GONE);
        } else {
            // A status outside these three cases leaves all buttons as they are.
            switch (status) {
                case FOLLOWS:
                    followButton.setVisibility(View.GONE);
                    followingButton.setVisibility(View.VISIBLE);
                    requestedButton.setVisibility(View.GONE);
                    break;
                case REQUESTED:
                    followButton.setVisibility(View.GONE);
                    followingButton.setVisibility(View.GONE);
                    requestedButton.setVisibility(View.VISIBLE);
                    break;
                case NONE:
                    followButton.setVisibility(View.VISIBLE);
                    followingButton.setVisibility(View.GONE);
                    requestedButton.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Two independent requests; UserCallback and RelationshipCallback may finish in either order.
     */
    private void refreshUser() {
        ApiClient.getInstance(getActivity()).getService().userInfo(user.id, new UserCallback(this, getActivity()));
        ApiClient.getInstance(getActivity()).getService().relationship(user.id, new RelationshipCallback(this));
    }

    /**
     * Setting isPrivate makes a later follow click show REQUESTED. The counts show '?' and their
     * layouts stop taking clicks.
     */
    final void showPrivateState() {
        isPrivate = true;
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(R.string.user_is_private);
        postCountLayout.setClickable(false);
        followerCountLayout.setClickable(false);
        followingCountLayout.setClickable(false);
        setCounts("?", "?", "?");
    }

    /**
     * Within this class, the only place that makes the counts container visible.
     */
    private void setCounts(String posts, String followers, String follows) {
        postCountView.setText(posts);
        followerCountView.setText(followers);
        followingCountView.setText(follows);
        countsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so onLoadData gets cached feed events only
        // while the fragment is started.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the edit profile screen
        if (requestCode == 1 && isOwnProfile
                || (requestCode == 1 && resultCode == Activity.RESULT_OK)) {
            refreshUser();
        }
    }

    @Override
    public void onUnfollowConfirmed() {
        changeRelationship("unfollow");
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mediaGrid;
    }

    @Override
    public List<Media> getMediaList() {
        return mediaAdapter.getMedia();
    }

    @Subscribe
    public void onLoadData(CachedFeed event) {
        // Events with other cache keys are ignored. The cached media are appended, their
        // pagination is kept for later pages, and the grid scrolls to the last restored item; for
        // example, 30 items scroll to position 29.
        if (event.key.equals("user_grid_cache")) {
            mediaAdapter.addMedia(event.media);
            mediaAdapter.setPagination(event.pagination);
            mediaGrid.scrollToPosition(event.media.size() - 1);
        }
    }

}
