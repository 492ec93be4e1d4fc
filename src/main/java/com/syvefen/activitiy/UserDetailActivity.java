/*
 * Shows one user's profile: it reads the user from a JSON intent extra, fills the header from it,
 * then fetches the full profile, the viewer's relationship and a paged media grid from the API.
 * onCreate wires the views, listeners and profile image, then calls load either directly or, on a
 * first Lollipop launch, after the enter transition and a circular reveal. Scrolling the grid
 * collapses the header into the toolbar and asks for more pages through mPagination. Relationship
 * buttons change at once and are then matched to the server's reply. mIsSelf, fixed in onCreate,
 * turns the follow button into an edit-profile button.
 */
package com.syvefen.activitiy;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.internal.VersionUtils;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.transition.Transition;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvefen.MainActivity;
import com.syvefen.R;
import com.syvefen.adapter.GridAdapter;
import com.syvefen.api.APIService;
import com.syvefen.api.ServiceCallback;
import com.syvefen.fragment.dialog.UnfollowFragment;
import com.syvefen.model.Account;
import com.syvefen.model.Media;
import com.syvefen.model.Pagination;
import com.syvefen.model.Relationship;
import com.syvefen.model.ServiceResponse;
import com.syvefen.model.User;
import com.syvefen.util.CropCircleTransformation;
import com.syvefen.util.EndlessScrollListener;
import com.syvefen.util.LinkUtils;
import com.syvefen.util.Mock;
import com.syvefen.util.SimpleAnimatorListener;
import com.syvefen.util.SimpleTransitionListener;
import com.syvefen.util.Store;
import com.syvefen.util.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserDetailActivity extends BaseActivity implements UnfollowFragment.Callback {

    /**
     * Key of the intent extra holding the user as a JSON string; onCreate throws if the extra is
     * absent or parses to null.
     */
    public static final String EXTRA_USER = "user";
    private static final String TAG = UserDetailActivity.class.getSimpleName();
    /**
     * Request code for EditProfileActivity, matched again in onActivityResult.
     */
    private static final int REQUEST_CHANGE_PROFILE = 1;

    private GridView mMediaGrid;
    private GridAdapter mAdapter;

    private TextView mDescription;
    private TextView mPostCount;
    private LinearLayout mPostCountLL;
    private TextView mFollowerCount;
    private LinearLayout mFollowerCountLL;
    private TextView mFollowingCount;
    private LinearLayout mFollowingCountLL;
    private Button mFollowBtn;
    private Button mFollowingBtn;
    private Button mRequestedBtn;

    private TextView mUsername;
    private ImageView mProfileImage;

    private ViewGroup mToolbarContent;
    private ImageView mToolbarProfileImage;
    private TextView mToolbarTitle;
    private Toolbar mToolbar;
    private View mHeader;
    private ViewGroup mCounts;
    private TextView mEmptyView;

    /**
     * Starts as the parsed extra and is later replaced by the server's user in
     * loadDetailedUserInfo, or by the mock profile in loadMedia; its id keys every API call here.
     */
    private User mUser;
    /**
     * True only when the stored account's user id equals mUser.id; it hides the following and
     * requested buttons and makes the follow button open the profile editor.
     */
    private boolean mIsSelf;
    /**
     * Last relationship the server returned. changeRelationship falls back to it when a change
     * request fails.
     */
    private Relationship mRelationship;
    /**
     * Null until the first non-empty media page arrives; its next_max_id becomes the maxId of the
     * next request.
     */
    private Pagination mPagination;
    /**
     * Set by initPrivateUser; it makes a follow tap show REQUESTED instead of FOLLOWS.
     */
    private boolean mIsUserPrivate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (VersionUtils.isAtLeastL()) {
            // The enter transition waits for the profile image; loadProfileImage's callback
            // resumes it on success and on error alike.
            postponeEnterTransition();
        }

        setContentView(R.layout.activity_user_detail);

        // Precondition: the extra must be present, or the activity fails during creation.
        if (!getIntent().hasExtra(EXTRA_USER))
            throw new IllegalArgumentException("StringExtra user is missing");

        // A null parse result is rejected so that later code can use mUser and its id without null
        // checks.
        mUser = new Gson().fromJson(getIntent().getStringExtra(EXTRA_USER), User.class);
        if (mUser == null)
            throw new IllegalArgumentException("user is null, can not be parsed from extra \"" + getIntent().getStringExtra(EXTRA_USER) + "\"");

        // With no stored account, mIsSelf stays false and the profile is treated as someone
        // else's.
        Account acc = Store.getCurrentAccount(this);
        if (acc != null) {
            String id = acc.user.id;
            if (id.equals(mUser.id)) {
                mIsSelf = true;
            }
        }

        // mIsSelf must be decided before initViews, which hides buttons based on it, and initViews
        // must run first because the following calls use the view fields it assigns.
        initViews();
        initBasicData();
        initListener();

        loadProfileImage();

        // The reveal runs only on a fresh start (no saved state) and when the "direct" extra is
        // false; in every other case data loads at once with no animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && savedInstanceState == null && !getIntent().getBooleanExtra("direct", false)) {
            // On Lollipop, play a circular reveal once the window's enter transition
            // has ended and load the data afterwards. Otherwise load right away.
            getWindow().getEnterTransition().addListener(new SimpleTransitionListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    // Removing the listener makes the reveal fire only once, even if the enter
                    // transition plays again.
                    getWindow().getEnterTransition().removeListener(this);
                    circularReveal();
                }
            });
        } else {
            load();
        }
    }

    private void initViews() {

        // The banner ad is set up only in portrait.
        if (isPortrait()) {
            initBannerAd();
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The up arrow is handled in onOptionsItemSelected, where the "direct" extra chooses what
        // it does.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mToolbarContent = (ViewGroup) mToolbar.findViewById(R.id.toolbar_content);
        mToolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mToolbarProfileImage = (ImageView) mToolbar.findViewById(R.id.toolbar_profile_image);
        mMediaGrid = (GridView) findViewById(R.id.user_detail_media_grid);
        mHeader = findViewById(R.id.header);
        mAdapter = new GridAdapter(this);
        mMediaGrid.setAdapter(mAdapter);

        mUsername = (TextView) findViewById(R.id.username);
        mProfileImage = (ImageView) findViewById(R.id.user_detail_thumbnail);
        // A pivot at the top edge makes the scale applied while scrolling shrink the image toward
        // its top, so its top edge stays in place.
        mProfileImage.setPivotY(0);
        mDescription = (TextView) findViewById(R.id.description);
        mPostCount = (TextView) findViewById(R.id.user_detail_post_count);
        mCounts = (ViewGroup) findViewById(R.id.user_detail_counts);
        mFollowerCount = (TextView) findViewById(R.id.user_detail_follower_count);
        mFollowingCount = (TextView) findViewById(R.id.user_detail_following_count);
        mFollowBtn = (Button) findViewById(R.id.user_detail_follow_btn);
        mFollowingBtn = (Button) findViewById(R.id.user_detail_following_btn);
        mRequestedBtn = (Button) findViewById(R.id.user_detail_requested_btn);

        // Hidden here as well as in updateRelationshipButtons, so the buttons stay hidden before
        // the relationship reply arrives.
        if (mIsSelf) {
            mFollowingBtn.setVisibility(View.GONE);
            mRequestedBtn.setVisibility(View.GONE);
        }

        mEmptyView = (TextView) findViewById(R.id.empty);

        mPostCountLL = (LinearLayout) findViewById(R.id.user_detail_post_count_lin_layout);
        mFollowerCountLL = (LinearLayout) findViewById(R.id.user_detail_follower_count_lin_layout);
        mFollowingCountLL = (LinearLayout) findViewById(R.id.user_detail_following_count_lin_layout);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void circularReveal() {
        // The reveal is centred on the profile image's on-screen centre and grows from radius 0 to
        // the overlay's larger side; for example, an image at (100, 200) sized 80x80 gives a
        // centre of (140, 240).
        final View overlay = findViewById(R.id.overlay);
        int location[] = new int[2];
        mProfileImage.getLocationOnScreen(location);
        Animator anim =
                ViewAnimationUtils.createCircularReveal(overlay, location[0] + mProfileImage.getWidth() / 2, location[1] + mProfileImage.getHeight() / 2, 0,
                        Math.max(overlay.getWidth(), overlay.getHeight()));
        overlay.setVisibility(View.VISIBLE);
        anim.start();

        // Data loading starts only when the reveal ends, so no request is sent while the animation
        // runs; the overlay then fades out over 500 ms.
        anim.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                overlay.animate().alpha(0).setDuration(500).start();

                load();
            }
        });
    }

    /**
     * Shows the toolbar, username and grid, paints the header with the theme's colorPrimary, and
     * then starts the profile, relationship and first media requests.
     */
    private void load() {
        if (mToolbar != null) {
            mToolbar.setVisibility(View.VISIBLE);
        }

        mHeader.setBackgroundColor(Utils.getThemeColor(UserDetailActivity.this, R.attr.colorPrimary));
        mUsername.setVisibility(View.VISIBLE);
        mMediaGrid.setVisibility(View.VISIBLE);

        loadDetailedUserInfo();
        loadMedia();
    }

    private void initListener() {
        mFollowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button either edits your own profile, with the result coming back
                // through onActivityResult, or sends a follow request.
                if (mIsSelf) { // edit own profile
                    Intent i = new Intent(UserDetailActivity.this, EditProfileActivity.class);
                    startActivityForResult(i, REQUEST_CHANGE_PROFILE);
                } else { // follow someone
                    changeRelationship("follow");
                }
            }
        });
        mFollowingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unfollowing goes through a confirmation dialog; its onUnfollow callback leads
                // back to changeRelationship("unfollow").
                UnfollowFragment unfollowFragment = UnfollowFragment.newInstance(mUser);
                unfollowFragment.setCallback(UserDetailActivity.this);
                unfollowFragment.show(getSupportFragmentManager(), "dialog");
            }
        });
        mRequestedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pending request is withdrawn at once with the same "unfollow" method, without
                // a dialog.
                changeRelationship("unfollow");
            }
        });
        mFollowerCountLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserFollowers(mUser);
            }
        });
        mFollowingCountLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserFollowing(mUser);
            }
        });
        mMediaGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped cell's thumbnail view is passed along with the medium.
                MediumDetailActivity.start(UserDetailActivity.this, mAdapter.getItem(position), (ImageView) view.findViewById(R.id.thumbnail));
            }
        });

        // The scroll listener is installed on the first pre-draw, after layout, so the toolbar
        // views' screen positions read in setScrollListener are real. The listener removes itself,
        // and returning false cancels only that one frame's drawing.
        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                setScrollListener();
                return false;
            }
        });
    }

    private void setScrollListener() {
        // Target positions for the collapsing header. They are read only in portrait and stay 0,0
        // in landscape, where onScroll does no header work.
        final int[] toolbarProfileImageLocation = new int[2];
        final int[] toolbarUsernameLocation = new int[2];
        if (isPortrait()) {
            mToolbarProfileImage.getLocationOnScreen(toolbarProfileImageLocation);
            mToolbarTitle.getLocationOnScreen(toolbarUsernameLocation);
        }
        // Used to centre the 40dp toolbar image vertically within the action bar.
        final int actionBarHeight = getResources().getDimensionPixelSize(
                R.dimen.abc_action_bar_default_height_material);

        mMediaGrid.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                // More pages are asked for only while the last response gave a next id; in mock
                // mode mPagination stays null, so this never fires.
                if (mPagination != null && mPagination.hasNextId()) {
                    loadMedia();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                if (!isLandscape()) {
                    int scrollY = getScrollY((GridView) view);
                    // ratio is how far the header has collapsed, from 0 to 1. With a 300px header
                    // and a 56px toolbar the range is 244, so scrollY 122 gives 0.5, and anything
                    // past 244 is clamped to 1.
                    float ratio = (float) scrollY / (mHeader.getHeight() - mToolbar.getHeight());
                    if (ratio > 1.0f)
                        ratio = 1.0f;

                    // The header moves up by exactly the grid's scroll, so it appears to scroll
                    // with the content.
                    mHeader.setTranslationY(-scrollY);

                    // Vertical inset of a 40dp image in the action bar; with a 56px bar and 40px
                    // image it is (56 - 40) / 2 = 8.
                    int paddingProfileImage = (actionBarHeight - Utils.px(UserDetailActivity.this, 40)) / 2;

                    // Each translation grows linearly with scrollY. When scrollY equals the header
                    // range, the X offset equals the toolbar target minus the view's own left; for
                    // example, left 32 and target 72 give 40 at full collapse and 20 at half.
                    mProfileImage.setTranslationX(getTranslation(scrollY, toolbarProfileImageLocation[0], mProfileImage.getLeft()));
                    mProfileImage.setTranslationY(getTranslation(scrollY,
                            mHeader.getHeight() - mToolbar.getHeight() + paddingProfileImage, mProfileImage.getTop()));
                    mUsername.setTranslationX(getTranslation(scrollY, toolbarUsernameLocation[0], mUsername.getLeft()));
                    mUsername.setTranslationY(getTranslation(scrollY, mHeader.getHeight() - mToolbar.getHeight(), mUsername.getTop()));

                    // The scale runs from 1 down to the toolbar image's width over the big image's
                    // width; 40 / 80 gives a target of 0.5, so at ratio 0.5 the scale is 1 - 0.5 *
                    // 0.5 = 0.75.
                    float targetScale = (float) mToolbarProfileImage.getWidth() / mProfileImage.getWidth();
                    float scale = 1 - (1 - targetScale) * ratio;
                    mProfileImage.setScaleX(scale);
                    mProfileImage.setScaleY(scale);

                    // Only once fully collapsed does the toolbar turn blue and show its own title
                    // and small image. Copying the drawable makes that image show the picture
                    // already loaded in the header.
                    if (ratio >= 1) {
                        mToolbar.setBackgroundColor(getResources().getColor(R.color.blue));
                        mToolbarContent.setVisibility(View.VISIBLE);

                        mToolbarProfileImage.setImageDrawable(mProfileImage.getDrawable());
                    } else {
                        mToolbar.setBackgroundColor(Color.TRANSPARENT);
                        mToolbarContent.setVisibility(View.GONE);
                    }

                    // Header contents fade as the header collapses: ratio 0 gives 255, 0.5 gives
                    // 127, and 1 gives 0.
                    int alpha = (int) (255 * (1 - ratio));
                    mDescription.setTextColor(mDescription.getTextColors().withAlpha(alpha));
                    mDescription.setLinkTextColor(mDescription.getLinkTextColors().withAlpha(alpha));

                    setAlpha((ViewGroup) mFollowBtn.getParent(), alpha);
                    setAlpha(mCounts, alpha);
                }
            }
        });
    }

    /**
     * Linear interpolation from 0 at scrollY 0 to fromX - toX at scrollY equal to header height
     * minus toolbar height. Because diff is a float, a zero header range yields infinity or NaN
     * rather than an exception.
     */
    private float getTranslation(int scrollY, int fromX, int toX) {
        float diff = toX - fromX;
        int headerDiff = mHeader.getHeight() - mToolbar.getHeight();
        float translation = -scrollY * diff / headerDiff;

        return translation;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // && binds tighter than ||, so the profile reloads after the edit screen returns either
        // when this is your own profile (whatever the result code) or when the result is
        // RESULT_OK.
        if (requestCode == REQUEST_CHANGE_PROFILE && mIsSelf || requestCode == REQUEST_CHANGE_PROFILE && resultCode == RESULT_OK) {
            loadDetailedUserInfo();
        }
    }

    /**
     * Estimates the scroll offset from the rows above the first visible cell times the first
     * child's height, minus that child's top relative to the padding. For example, position 9 with
     * 3 columns is row 3; a 100px child whose top is 40px above the padding gives 300 + 40 = 340.
     * This assumes every row has the same height, and it returns 0 with no children.
     */
    public int getScrollY(GridView gv) {
        int topRow = gv.getFirstVisiblePosition();
        int offset, position;
        if (gv.getChildCount() == 0) {
            return 0;
        }
        View view = gv.getChildAt(0);
        offset = view.getTop() - mMediaGrid.getPaddingTop();
        position = topRow / gv.getNumColumns();
        return -offset + view.getHeight() * position;
    }

    /**
     * The buttons change before the request is sent. "follow" becomes REQUESTED for a private user
     * and FOLLOWS otherwise, and any other method becomes NONE. The server's answer then replaces
     * that guess; on failure, the last known relationship is shown again.
     */
    private void changeRelationship(String method) {
        if (method.equals("follow")) {
            if (mIsUserPrivate) {
                updateRelationshipButtons(Relationship.Status.REQUESTED);
            } else {
                updateRelationshipButtons(Relationship.Status.FOLLOWS);
            }
        } else {
            updateRelationshipButtons(Relationship.Status.NONE);
        }

        APIService.getInstance(this).getService().changeRelationship(mUser.id, method, new Callback<ServiceResponse<Relationship>>() {
            @Override
            public void success(ServiceResponse<Relationship> relationshipServiceResponse, Response response) {
                // A successful reply with null data clears mRelationship but leaves the guessed
                // button state on screen.
                mRelationship = relationshipServiceResponse.data;
                if (mRelationship != null) {
                    updateRelationshipButtons(mRelationship.getStatus());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (mRelationship != null) {
                    // With no earlier relationship known, a failed request leaves the guessed
                    // state in place.
                    updateRelationshipButtons(mRelationship.getStatus());
                }
            }
        });
    }

    private void loadDetailedUserInfo() {
        // The profile and relationship requests are sent independently, and their replies may
        // arrive in either order.
        APIService.getInstance(this).getService().userInfo(mUser.id, new ServiceCallback<ServiceResponse<User>>(this) {
            @Override
            public void success(ServiceResponse<User> userServiceResponse, Response response) {
                // The fuller server user replaces the extra's user, bringing counts, bio and
                // website for initDetailData.
                mUser = userServiceResponse.data;
                initDetailData();
            }

            @Override
            public void failure(RetrofitError error) {
                // In mock mode the description is left visible, since loadMedia fills it from the
                // mock profile.
                if (!getResources().getBoolean(R.bool.mock)) {
                    mDescription.setVisibility(View.GONE);
                }
            }
        });

        APIService.getInstance(this).getService().relationship(mUser.id, new Callback<ServiceResponse<Relationship>>() {
            @Override
            public void success(ServiceResponse<Relationship> relationResponse, Response response) {
                mRelationship = relationResponse.data;
                if (mRelationship == null) {
                    return;
                }
                updateRelationshipButtons(mRelationship.getStatus());

                // A private user you don't follow (status NONE or REQUESTED) gets placeholder
                // counts and a message instead of content; your own profile is never gated this
                // way.
                if (!mIsSelf && mRelationship.target_user_is_private
                        && mRelationship.getStatus() != Relationship.Status.FOLLOWS) {
                    initPrivateUser();
                    setOffset();
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Marks the user private and shows the private-user message. Making the count rows
     * non-clickable turns off the follower and following links set in initListener, and the counts
     * are shown as "?".
     */
    private void initPrivateUser() {
        mIsUserPrivate = true;
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setText(R.string.user_is_private);
        mPostCountLL.setClickable(false);
        mFollowerCountLL.setClickable(false);
        mFollowingCountLL.setClickable(false);
        initCounts("?", "?", "?");
    }

    /**
     * In portrait, after the header's next layout, the grid's top padding and the empty view's top
     * margin are set to the header height so content starts below the overlaid header. It is
     * called again whenever the header's contents, and so its height, may change.
     */
    private void setOffset() {
        if (isPortrait()) {
            mHeader.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    mHeader.getViewTreeObserver().removeOnPreDrawListener(this);

                    mMediaGrid.setPadding(0, mHeader.getHeight(), 0, 0);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mEmptyView.getLayoutParams();
                    layoutParams.topMargin = mHeader.getHeight();
                    mEmptyView.setLayoutParams(layoutParams);

                    return false;
                }
            });
        }
    }

    /**
     * Besides setting the texts, this makes the three count rows visible.
     */
    private void initCounts(String postCount, String followerCount, String followingCount) {
        mPostCount.setText(postCount);
        mFollowerCount.setText(followerCount);
        mFollowingCount.setText(followingCount);
        mPostCountLL.setVisibility(View.VISIBLE);
        mFollowerCountLL.setVisibility(View.VISIBLE);
        mFollowingCountLL.setVisibility(View.VISIBLE);
    }

    /**
     * In mock mode, mUser is replaced by the mock profile and no request is made. Otherwise an
     * empty maxId asks for the first page. An empty first page shows the empty text; an empty
     * later page takes its pagination like any other.
     */
    private void loadMedia() {
        if (getResources().getBoolean(R.bool.mock)) {
            mUser = Mock.profile();
            initBasicData();
            initDetailData();
            updateRelationshipButtons(Relationship.Status.NONE);

            // Mock items are appended to the adapter, and mock mode makes no request.
            mAdapter.addItems(Mock.profileMedia());
        } else {
            // An empty maxId is used when there is no earlier page or no next id.
            String maxId = "";
            if (mPagination != null && mPagination.hasNextId()) {
                maxId = mPagination.next_max_id;
            }
            APIService.getInstance(this).getService().mediaForUser(mUser.id, maxId, new Callback<ServiceResponse<List<Media>>>() {
                @Override
                public void success(ServiceResponse<List<Media>> userServiceResponse, Response response) {
                    int itemCount = userServiceResponse.data.size();
                    // The adapter count is checked too, so a later empty page never replaces a
                    // grid that already has items with the empty text.
                    if (itemCount == 0 && mAdapter.getCount() == 0) {
                        setOffset();
                        mEmptyView.setVisibility(View.VISIBLE);
                        mEmptyView.setText(getString(R.string.grid_empty));
                    } else {
                        mEmptyView.setVisibility(View.GONE);
                        mPagination = userServiceResponse.pagination;
                        mAdapter.addAll(userServiceResponse.data);
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    /**
     * Needs only the username, so it can run before any request completes; the toolbar title is
     * checked for null.
     */
    private void initBasicData() {
        if (mToolbarTitle != null) {
            mToolbarTitle.setText(mUser.username);
        }
        mUsername.setText(mUser.username);
    }

    private void loadProfileImage() {
        // The picture is cropped to a circle, with a placeholder shown until it loads; mock mode
        // adds centerCrop.
        RequestCreator requestCreator = Picasso.with(this).load(mUser.profile_picture).fit().transform(new CropCircleTransformation(this)).placeholder(getResources().getDrawable(R.drawable.profile_image_placeholder));
        if (getResources().getBoolean(R.bool.mock)) {
            requestCreator = requestCreator.centerCrop();
        }
        requestCreator.into(mProfileImage, new com.squareup.picasso.Callback() {

            @Override
            public void onSuccess() {
                if (VersionUtils.isAtLeastL()) {
                    // The postponed transition resumes only on the next pre-draw, so the image is
                    // laid out before the transition plays; the listener removes itself and skips
                    // that frame.
                    mProfileImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            mProfileImage.getViewTreeObserver().removeOnPreDrawListener(this);
                            startPostponedEnterTransition();
                            return false;
                        }
                    });
                }
            }

            @Override
            public void onError() {
                // Errors take the same path, so a failed load still resumes the postponed
                // transition, with the placeholder shown.
                onSuccess();
            }
        });
    }

    private void initDetailData() {
        if (mUser.counts != null) {
            initCounts(mUser.counts.media, mUser.counts.followed_by, mUser.counts.follows);
        }
        // Counts and description change the header's height, so the grid offset is recomputed.
        setOffset();

        SpannableStringBuilder desc = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(mUser.full_name)) {
            desc.append(mUser.full_name);
            StyleSpan bss = new StyleSpan(Typeface.BOLD);
            desc.setSpan(bss, 0, mUser.full_name.length(), 0);
        }
        if (!TextUtils.isEmpty(mUser.bio)) {
            if (desc.length() > 0) {
                desc.append(" \u2022 "); //bullet
            }
            desc.append(mUser.bio.replace("\n", " \u2022 "));
        }
        if (!TextUtils.isEmpty(mUser.website)) {
            if (desc.length() > 0) {
                desc.append(" \u2022 ");
            }
            desc.append(mUser.website.replace("http://", "").replace("https://", ""));
        }

        mDescription.setText(desc);
        LinkUtils.linkUrls(mDescription);
        // The movement method is needed for the link spans added by LinkUtils to respond to taps.
        mDescription.setMovementMethod(LinkMovementMethod.getInstance());
        // When no part is present, the description view is hidden so it takes no space.
        mDescription.setVisibility(desc.length() == 0 ? View.GONE : View.VISIBLE);
    }

    private void updateRelationshipButtons(Relationship.Status status) {
        // Your own profile ignores the status and always shows only the edit button.
        if (mIsSelf) {
            mFollowBtn.setVisibility(View.VISIBLE);
            mFollowBtn.setText("Edit profile");
            mFollowingBtn.setVisibility(View.GONE);
            mRequestedBtn.setVisibility(View.GONE);
        } else {
            // Otherwise exactly one of the three buttons is visible per listed status; any other
            // status value leaves visibility as it was.
            switch (status) {
                case FOLLOWS:
                    mFollowBtn.setVisibility(View.GONE);
                    mFollowingBtn.setVisibility(View.VISIBLE);
                    mRequestedBtn.setVisibility(View.GONE);
                    break;
                case REQUESTED:
                    mFollowBtn.setVisibility(View.GONE);
                    mFollowingBtn.setVisibility(View.GONE);
                    mRequestedBtn.setVisibility(View.VISIBLE);
                    break;
                case NONE:
                    mFollowBtn.setVisibility(View.VISIBLE);
                    mFollowingBtn.setVisibility(View.GONE);
                    mRequestedBtn.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Recursively fades a subtree. Buttons fade both their background and text; other TextViews
     * take mDescription's text colours with the new alpha, replacing their own; nested groups
     * recurse. Button is checked first because it is a TextView subclass.
     */
    private void setAlpha(ViewGroup group, int alpha) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button) {
                ((Button) child).getBackground().setAlpha(alpha);
                ((Button) child).setTextColor(((Button) child).getTextColors().withAlpha(alpha));
            } else if (child instanceof TextView) {
                ((TextView) child).setTextColor(mDescription.getTextColors().withAlpha(alpha));
            } else if (child instanceof ViewGroup) {
                setAlpha((ViewGroup) child, alpha);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // When opened with the "direct" extra, up starts MainActivity and finishes this
            // screen; otherwise it acts like back. Either way the call falls through to super.
            if (getIntent().getBooleanExtra("direct", false)) {
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);

                finish();
            } else {
                onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUnfollow() {
        // Called from the unfollow dialog once it is confirmed.
        changeRelationship("unfollow");
    }
}
