/*
 * Shows one user's profile: a header with avatar, cover photo, description, counts and follow
 * controls sits above a paginated grid of that user's media. The user arrives as JSON in the
 * arguments. onCreate decodes it, checks whether it is the signed-in account and decides whether
 * to play an enter animation. onCreateView builds the views, then either waits for the window
 * enter transition and a circular reveal or calls load at once. load starts requests for the full
 * user record, the relationship and the first media page; later pages come from the endless-scroll
 * listener or from cached data posted on the bus. As the grid scrolls, onScroll moves, scales and
 * fades header parts toward the toolbar.
 */
package com.syvefen.fragment;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.graphics.Palette;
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
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvefen.MainActivity;
import com.syvefen.R;
import com.syvefen.activity.EditProfileActivity;
import com.syvefen.adapter.RecyclerGridAdapter;
import com.syvefen.api.APIService;
import com.syvefen.api.ServiceCallback;
import com.syvefen.data.MediaDataHolder;
import com.syvefen.event.SetStatusBarTransparencyEvent;
import com.syvefen.fragment.dialog.UnfollowFragment;
import com.syvefen.model.Account;
import com.syvefen.model.Media;
import com.syvefen.model.Relationship;
import com.syvefen.model.ServiceResponse;
import com.syvefen.model.User;
import com.syvefen.transformation.BlurTransformation;
import com.syvefen.transformation.RoundTransformation;
import com.syvefen.util.BusProvider;
import com.syvefen.util.GridInsetDecoration;
import com.syvefen.util.LinkUtils;
import com.syvefen.util.Mock;
import com.syvefen.util.RecyclerEndlessScrollListener;
import com.syvefen.util.RecyclerViewProvider;
import com.syvefen.util.RoundOutlineProvider;
import com.syvefen.util.Settings;
import com.syvefen.util.SimpleAnimatorListener;
import com.syvefen.util.SimpleTransitionListener;
import com.syvefen.util.Store;
import com.syvefen.util.ThemeUtils;
import com.syvefen.util.Utils;
import com.syvefen.view.ObservableScrollView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the unfollow dialog's callback so a confirmed unfollow returns to onUnfollow, and
 * exposes its grid and items through RecyclerViewProvider.
 */
public class ProfileFragment extends BaseFragment implements UnfollowFragment.Callback,
																RecyclerViewProvider {
	/**
	 * Argument key for the top-level flag; the flag picks initTopLevelToolbar over the close icon,
	 * and on KitKat below Lollipop it turns off the transparent status bar layout.
	 */
	private static final String ARG_TOP_LEVEL = "top_level";
	/**
	 * Request code for EditProfileActivity, matched in onActivityResult to reload the user info.
	 */
	private static final int REQUEST_CHANGE_PROFILE = 1;

	private View mCircularRevealOverlay;
	private TextView mEmptyView;
	private ViewGroup mToolbarContainer;
	private TextView mToolbarTitle;
	private ImageView mToolbarProfileImage;
	private View mHeader;
	private ImageView mCoverPhoto;
	private TextView mUsername;
	private TextView mDescription;
	private TextView mPostCount;
	private TextView mFollowerCount;
	private TextView mFollowingCount;
	private ViewGroup mCounts;
	private Button mFollowBtn;
	private Button mFollowingBtn;
	private Button mRequestedBtn;
	private RecyclerView mMediaGrid;
	private ImageView mProfileImage;
	private View mProfileImagePlaceholder;
	private LinearLayout mPostCountLL;
	private LinearLayout mFollowerCountLL;
	private LinearLayout mFollowingCountLL;

	/**
	 * True only when the stored account's user id equals the shown user's id; it hides the
	 * relationship buttons and adds the edit menu.
	 */
	private boolean mIsSelf;
	/**
	 * Set only by initPrivateUser; after that, tapping follow shows REQUESTED instead of FOLLOWS.
	 */
	private boolean mIsUserPrivate;
	/**
	 * Replaced by the server record in loadDetailedUserInfo, and by Mock.profile() in loadMedia
	 * when isMock() is true.
	 */
	private User mUser;
	/**
	 * Last relationship the server returned; null until a relationship request succeeds, and
	 * changeRelationship's failure path restores buttons from it.
	 */
	private Relationship mRelationship;
	private RecyclerGridAdapter mAdapter;
	private GridLayoutManager mLayoutManager;
	/**
	 * Assigned in initToolbar only from KitKat on, so it stays null below that and readers check
	 * for null.
	 */
	private View mStatusBarBackground;
	/**
	 * When true, load waits for the enter transition and the circular reveal instead of running
	 * from onCreateView.
	 */
	private boolean mStartedWithTransition;
	private boolean mTopLevel;

	/**
	 * Defaults to an animated, non-direct, non-top-level profile.
	 */
	public static ProfileFragment newInstance(User item) {
		return newInstance(item, false, false, false);
	}

	/**
	 * The user is stored as Gson JSON because a Bundle cannot hold the model directly; "direct"
	 * also makes the close button restart MainActivity instead of going back.
	 */
	public static ProfileFragment newInstance(User item, boolean notransition, boolean direct, boolean topLevel) {
		Bundle arguments = new Bundle();
		arguments.putString("user", new Gson().toJson(item));
		arguments.putBoolean("no_transition", notransition);
		arguments.putBoolean("direct", direct);
		arguments.putBoolean(ARG_TOP_LEVEL, topLevel);
		ProfileFragment fragment = new ProfileFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		// getArguments() is non-null only when the fragment was built through newInstance.
		mUser = new Gson().fromJson(arguments.getString("user"), User.class);

		// With no stored account, mIsSelf stays false and the profile is treated as someone
		// else's.
		Account account = Store.getCurrentAccount(getActivity());
		if (account != null) {
			String id = account.user.id;
			if (id.equals(mUser.id)) {
				mIsSelf = true;
			}
		}

		// True only on Lollipop or later, on first creation and with neither flag set; a fragment
		// restored after a rotation has a saved state, so it loads at once with no reveal.
		mStartedWithTransition = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && savedInstanceState == null &&
								!arguments.getBoolean("no_transition", false) &&
								 !arguments.getBoolean("direct", false);
		mTopLevel = arguments.getBoolean(ARG_TOP_LEVEL);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initViews must run before initListeners, which attaches to the views it finds;
		// initBasicData shows the known username before any request returns.
		View view = inflater.inflate(R.layout.fragment_profile, container, false);

		initViews(view);
		initListeners(view);
		initBasicData();
		loadProfileImage();

		// On this path load is deferred until the reveal ends, so the toolbar, header, username
		// and grid are made visible only then.
		if (mStartedWithTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getActivity().getWindow().getEnterTransition().addListener(new SimpleTransitionListener() {
				@Override
				public void onTransitionEnd(Transition transition) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						// The listener removes itself so the reveal runs only once, on the first
						// end of the enter transition.
						getActivity().getWindow().getEnterTransition().removeListener(this);
					}
					circularReveal();
				}
			});
		}
		else {
			// Without an animation, the data requests start right away.
			load();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posted on each resume, so whatever listens on the bus receives the transparency request
		// again when returning to this screen.
		BusProvider.getInstance().post(new SetStatusBarTransparencyEvent(true));
	}

	/**
	 * Shows the main sections, then starts the user-info, relationship and first media requests,
	 * whose callbacks fill them in.
	 */
	private void load() {
		mToolbarContainer.setVisibility(View.VISIBLE);
		mHeader.setVisibility(View.VISIBLE);
		mUsername.setVisibility(View.VISIBLE);
		mMediaGrid.setVisibility(View.VISIBLE);

		loadDetailedUserInfo();
		loadMedia();
	}

	/**
	 * initToolbar has to come first: it assigns mStatusBarBackground, which the light-theme check
	 * at the end reads.
	 */
	private void initViews(View view) {
		initToolbar(view);
		initProfileImage(view);
		initGrid(view);

		mCircularRevealOverlay = view.findViewById(R.id.overlay);
		mHeader = view.findViewById(R.id.header);
		mCoverPhoto = (ImageView) view.findViewById(R.id.cover_photo);
		mUsername = (TextView) view.findViewById(R.id.username);
		mDescription = (TextView) view.findViewById(R.id.description);
		mPostCount = (TextView) view.findViewById(R.id.user_detail_post_count);
		mCounts = (ViewGroup) view.findViewById(R.id.user_detail_counts);
		mFollowerCount = (TextView) view.findViewById(R.id.user_detail_follower_count);
		mFollowingCount = (TextView) view.findViewById(R.id.user_detail_following_count);
		mFollowBtn = (Button) view.findViewById(R.id.user_detail_follow_btn);
		mFollowingBtn = (Button) view.findViewById(R.id.user_detail_following_btn);
		mRequestedBtn = (Button) view.findViewById(R.id.user_detail_requested_btn);
		// For the own profile the following and requested buttons are hidden; the follow button is
		// hidden later by updateRelationshipButtons.
		if (mIsSelf) {
			mFollowingBtn.setVisibility(View.GONE);
			mRequestedBtn.setVisibility(View.GONE);
		}
		mEmptyView = (TextView) view.findViewById(R.id.empty);
		mPostCountLL = (LinearLayout) view.findViewById(R.id.user_detail_post_count_lin_layout);
		mFollowerCountLL = (LinearLayout) view.findViewById(R.id.user_detail_follower_count_lin_layout);
		mFollowingCountLL = (LinearLayout) view.findViewById(R.id.user_detail_following_count_lin_layout);

		// In the light theme the strip is shown with a darker translucent color, replacing the one
		// set in initToolbar.
		if (Settings.isLightTheme(getActivity()) && mStatusBarBackground != null) {
			mStatusBarBackground.setVisibility(View.VISIBLE);
			mStatusBarBackground.setBackgroundColor(0x33000000);
		}
	}

	/**
	 * The column count comes from a resource so it can differ by configuration; the inset
	 * decoration gets the same span count.
	 */
	private void initGrid(View view) {
		mMediaGrid = (RecyclerView) view.findViewById(R.id.user_detail_media_grid);
		mAdapter = new RecyclerGridAdapter(getActivity());
		mLayoutManager = new GridLayoutManager(getActivity(), getResources().
				getInteger(R.integer.user_detail_grid_columns));
		mMediaGrid.setLayoutManager(mLayoutManager);
		mMediaGrid.setAdapter(mAdapter);
		mMediaGrid.addItemDecoration(new GridInsetDecoration(mLayoutManager.getSpanCount()));
	}

	private void initProfileImage(View view) {
		mProfileImagePlaceholder = view.findViewById(R.id.profile_image_placeholder);
		mProfileImage = (ImageView) view.findViewById(R.id.profile_image);
		// A pivot at the top edge makes the scaling in onScroll shrink the avatar toward its top
		// instead of its center.
		mProfileImage.setPivotY(0.0f);
	}

	/**
	 * Sets the navigation icon and edit menu, finds the small title and avatar that onScroll moves
	 * toward, and on KitKat or later sizes the toolbar and status bar strip for a translucent
	 * status bar.
	 */
	private void initToolbar(View view) {
		mToolbarContainer = (ViewGroup) view.findViewById(R.id.toolbar_container);
		mToolbar = (Toolbar) view.findViewById(R.id.toolbar);

		if (mTopLevel) {
			initTopLevelToolbar();
		}
		else {
			if (Settings.isLightTheme(getActivity())) {
				Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_clear_white_24dp);
				// Wrapping and mutating lets the tint change this drawable without changing other
				// users of the same resource.
				icon = DrawableCompat.wrap(icon);
				DrawableCompat.setTint(icon.mutate(), ThemeUtils.getThemeColor(getActivity(), R.attr.colorPrimary));
				mToolbar.setNavigationIcon(icon);
			}
			else {
				mToolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
			}
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A direct launch starts MainActivity and finishes the host; otherwise the
					// activity handles back as usual.
					if (getArguments().getBoolean("direct", false)) {
						startActivity(new Intent(getActivity(), MainActivity.class));
						getActivity().finish();
					}
					else {
						getActivity().onBackPressed();
					}
				}
			});

			// margin to compensate overflow menu to center icon + title
			LinearLayout toolbarContent = (LinearLayout) view.findViewById(R.id.toolbar_content);
			if (toolbarContent != null) {
				((ViewGroup.MarginLayoutParams) toolbarContent.getLayoutParams()).rightMargin =
					getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
			}
		}

		// The edit menu exists only on the own profile; its result comes back through
		// onActivityResult.
		if (mIsSelf) {
			mToolbar.inflateMenu(R.menu.profile);
			mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					if (item.getItemId() == R.id.action_edit) {
						Intent intent = new Intent(getActivity(), EditProfileActivity.class);
						startActivityForResult(intent, REQUEST_CHANGE_PROFILE);
						return true;
					}
					return false;
				}
			});

			// In the light theme the edit icon is tinted with the accent color, again on a mutated
			// wrapper.
			if (Settings.isLightTheme(getActivity())) {
				int color = ThemeUtils.getThemeColor(getActivity(), R.attr.colorAccent);
				MenuItem item = mToolbar.getMenu().findItem(R.id.action_edit);
				Drawable icon = DrawableCompat.wrap(item.getIcon());
				DrawableCompat.setTint(icon.mutate(), color);
				item.setIcon(icon);
			}
		}

		// These toolbar views are the end positions for the avatar and username in onScroll.
		mToolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
		mToolbarProfileImage = (ImageView) mToolbar.findViewById(R.id.toolbar_profile_image);

		// toolbar height + translucent statusbar height if statusbar should be transparent
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// On Lollipop or later the layout extends under the status bar, which the padding
			// below makes room for.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			}
			mStatusBarBackground = view.findViewById(R.id.status_bar_background);
			mStatusBarBackground.setBackgroundColor(0x26000000);
			// Example: with an action bar height of 168px and a status bar of 72px, the strip is
			// 72px, the toolbar container 240px, and the header content gains 72px of top padding.
			if (isStatusBarTransparent()) {
				mStatusBarBackground.getLayoutParams().height = Utils.getStatusBarHeight();
				mToolbarContainer.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material)
						+ Utils.getStatusBarHeight();

				// move down content when statusbar is translucent
				View content = view.findViewById(R.id.header_content);
				content.setPadding(content.getPaddingLeft(), content.getPaddingTop() + Utils.getStatusBarHeight(),
						content.getPaddingRight(), content.getPaddingBottom());
			}
		}
	}

	/**
	 * True on Lollipop or later, or on KitKat when not top-level; a top-level profile on KitKat
	 * and anything older gets false.
	 */
	private boolean isStatusBarTransparent() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !mTopLevel);
	}

	/**
	 * Sets the username from the decoded user; it runs again in loadMedia when isMock() replaces
	 * the user.
	 */
	private void initBasicData() {
		if (mToolbarTitle != null) {
			mToolbarTitle.setText(mUser.username);
		}
		mUsername.setText(mUser.username);
	}

	/**
	 * Wires the follow controls, the count taps, the optional header scroll sync and the one-time
	 * avatar placement.
	 */
	private void initListeners(View view) {
		mFollowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Follow updates the buttons at once and then asks the server, through
				// changeRelationship.
				changeRelationship("follow");
			}
		});

		mFollowingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Following asks for confirmation first; the dialog calls onUnfollow, which sends
				// "unfollow".
				UnfollowFragment fragment = UnfollowFragment.newInstance(mUser);
				fragment.setCallback(ProfileFragment.this);
				fragment.show(getActivity().getFragmentManager(), "dialog");
			}
		});

		mRequestedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping requested withdraws the pending request by sending "unfollow".
				changeRelationship("unfollow");
			}
		});

		// Only the follower and following counts open lists; initPrivateUser makes them
		// unclickable.
		mFollowerCountLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showUserFollowers(mUser);
			}
		});

		mFollowingCountLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showUserFollowing(mUser);
			}
		});

		final ObservableScrollView headerScrollView = (ObservableScrollView)
				view.findViewById(R.id.header_scroll_view);

		// The header scroll view exists only in some layouts; when it does, the avatar is shifted
		// up by its scroll.
		if (headerScrollView != null) {
			headerScrollView.addCallbacks(new ObservableScrollView.Callbacks() {
				@Override
				public void onScrollChanged(int left, int top) {
					mProfileImage.setTranslationY(-headerScrollView.getScrollY());
				}
			});
		}

		// After layout the placeholder's position is known, so the avatar's margins are copied
		// from it to place the avatar over it. The listener removes itself, so this runs once, and
		// returning false skips this frame so it is drawn with the new margins. The grid scroll
		// listener is attached only here, so onScroll never runs before the avatar is placed.
		mProfileImagePlaceholder.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				mProfileImagePlaceholder.getViewTreeObserver().removeOnPreDrawListener(this);
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mProfileImage.getLayoutParams();
				params.leftMargin = mProfileImagePlaceholder.getLeft();
				params.topMargin = mProfileImagePlaceholder.getTop();
				mProfileImage.setLayoutParams(params);
				setScrollListener();
				return false;
			}
		});
	}

	/**
	 * The reveal grows from radius 0 at the avatar's on-screen center to the overlay's larger
	 * side; an avatar at (100, 300) with size 120 centers it at (160, 360). When it ends, the
	 * overlay fades out over 500 ms and load starts.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void circularReveal() {
		int[] location = new int[2];
		mProfileImage.getLocationOnScreen(location);

		Animator anim = ViewAnimationUtils.createCircularReveal(mCircularRevealOverlay,
				location[0] + mProfileImage.getWidth() / 2,
				location[1] + mProfileImage.getHeight() / 2, 0,
				Math.max(mCircularRevealOverlay.getWidth(), mCircularRevealOverlay.getHeight()));
		mCircularRevealOverlay.setVisibility(View.VISIBLE);
		anim.start();

		anim.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mCircularRevealOverlay.animate().alpha(0.0f).setDuration(500).start();
				load();
			}
		});
	}

	/**
	 * In the light theme the cover is hidden and the header turned white. The cover and avatar are
	 * both loaded from profile_picture.
	 */
	private void loadProfileImage() {
		if (Settings.isLightTheme(mCoverPhoto.getContext())) {
			mHeader.setBackgroundColor(0xFFFFFFFF);
			mCoverPhoto.setVisibility(View.GONE);
		}

		// From Jelly Bean MR1 on, the cover is a blurred copy; on success its palette colors the
		// dark-theme header, the reveal overlay and the navigation bar, falling back to
		// colorPrimary.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			BlurTransformation transformation = BlurTransformation.with(getActivity());
			transformation.setGeneratePalette(true);
			Picasso.with(getActivity()).load(mUser.profile_picture)
					.transform(transformation).into(mCoverPhoto, new Callback.EmptyCallback() {
				@Override
				public void onSuccess() {
					// The isAdded checks stop callbacks that arrive after the fragment is detached
					// from touching the activity.
					if (isAdded()) {
						Bitmap bitmap = ((BitmapDrawable) mCoverPhoto.getDrawable()).getBitmap();
						Palette palette = BlurTransformation.getPalette(bitmap);

						if (palette != null) {
							int color = Utils.getColorPrimaryDarkFromPalette(palette,
									ThemeUtils.getThemeColor(mHeader.getContext(), R.attr.colorPrimary));

							if (!Settings.isLightTheme(getActivity())) {
								mHeader.setBackgroundColor(color);
							}

							mCircularRevealOverlay.setBackgroundColor(color);
							ThemeUtils.setNavigationBarColor(getActivity(), color);
						}
					}
				}
			});
		}

		RequestCreator requestCreator = Picasso.with(getActivity())
				.load(mUser.profile_picture)
				.fit()
				.transform(new RoundTransformation(getActivity()));
		// centerCrop is added only when isMock() is true.
		if (isMock()) {
			requestCreator = requestCreator.centerCrop();
		}

		// Both success and error start the postponed enter transition, so a failed avatar load
		// does not leave the activity waiting.
		requestCreator.into(mProfileImage, new Callback() {
			@Override
			public void onSuccess() {
				if (isAdded()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						mProfileImage.setOutlineProvider(new RoundOutlineProvider());
					}
					((FragmentActivity) getActivity()).supportStartPostponedEnterTransition();
				}
			}

			@Override
			public void onError() {
				if (isAdded()) {
					((FragmentActivity) getActivity()).supportStartPostponedEnterTransition();
				}
			}
		});
	}


	private void initDetailData() {
		// Without counts, the count views keep what they showed before.
		if (mUser.counts != null) {
			initCounts(Utils.withThousandSeparators(mUser.counts.media),
    				Utils.withThousandSeparators(mUser.counts.followed_by),
    				Utils.withThousandSeparators(mUser.counts.follows));
		}

		setOffset();

		SpannableStringBuilder text = new SpannableStringBuilder();
		if (!TextUtils.isEmpty(mUser.full_name)) {
			text.append(mUser.full_name);
			StyleSpan bss = new StyleSpan(Typeface.BOLD);
			text.setSpan(bss, 0, mUser.full_name.length(), 0);
		}
		if (!TextUtils.isEmpty(mUser.bio)) {
			if (text.length() > 0) {
				text.append(" \u2022 ");
			}
			text.append(mUser.bio.replace("\n", " \u2022 "));
		}
		if (!TextUtils.isEmpty(mUser.website)) {
			if (text.length() > 0) {
				text.append(" \u2022 ");
			}
			text.append(mUser.website.replace("http://", "").replace("https://", ""));
		}
		mDescription.setText(text);
		// Links are added after the text is set, and the movement method makes them tappable.
		LinkUtils.linkUrls(mDescription);
		mDescription.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * More media is requested only when the current pagination has a next id; each scroll also
	 * runs onScroll for the header effect.
	 */
	private void setScrollListener() {
		mMediaGrid.addOnScrollListener(new RecyclerEndlessScrollListener(mLayoutManager,
				new RecyclerEndlessScrollListener.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						if (mAdapter.mMediaDataHolder.pagination != null && mAdapter.mMediaDataHolder.pagination.hasNextId()) {
							loadMedia();
						}
					}
				}) {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				super.onScrolled(view, dx, dy);
				onScroll();
			}
		});
	}

	/**
	 * Returns early when detached, since the request and its callback need the activity.
	 */
	private void loadMedia() {
		if (!isAdded()) {
			return;
		}

		// When isMock() is true no request is sent: user, description, buttons and grid all come
		// from Mock.
		if (isMock()) {
			mUser = Mock.profile();
			initBasicData();
			initDetailData();
			updateRelationshipButtons(Relationship.Status.NONE);
			mAdapter.addItems(Mock.profileMedia());
		}
		else {
			// An empty maxId asks for the first page; after that, next_max_id from the last
			// pagination continues the list, 24 items per request. Failures are ignored.
			String maxId = "";
			if (mAdapter.mMediaDataHolder.pagination != null && mAdapter.mMediaDataHolder.pagination.hasNextId()) {
				maxId = mAdapter.mMediaDataHolder.pagination.next_max_id;
			}

			APIService.getInstance(getActivity()).getService().mediaForUser(24, mUser.id, maxId, new retrofit.Callback<ServiceResponse<List<Media>>>() {
				@Override
				public void success(ServiceResponse<List<Media>> mediaResponse, Response response) {
					if (isAdded()) {
						int count = mediaResponse.data.size();
						// On an empty first page the grid header offset is still applied so the
						// empty view sits below the header. Pagination and items stay unchanged.
						if (count == 0 && mAdapter.getItemCount() == 0) {
							setOffset();
							mEmptyView.setVisibility(View.VISIBLE);
							mEmptyView.setText(getString(R.string.grid_empty));
						} else {
							mEmptyView.setVisibility(View.GONE);
							mAdapter.setPagination(mediaResponse.pagination);
							mAdapter.addItems(mediaResponse.data);
						}
					}
				}

				@Override
				public void failure(RetrofitError error) {
				}
			});
		}
	}

	// position of grid header
	private void setOffset() {
		// Works only in portrait; it waits for the header to be measured, then pads the grid and
		// moves the empty view down by the header height. A 600px header gives the grid 600px of
		// top padding.
		if (isPortrait()) {
			mHeader.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					mHeader.getViewTreeObserver().removeOnPreDrawListener(this);
					mMediaGrid.setPadding(0, mHeader.getHeight(), 0, 0);

					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mEmptyView.getLayoutParams();
					params.topMargin = mHeader.getHeight();
					mEmptyView.setLayoutParams(params);
					return false;
				}
			});
		}
	}

	/**
	 * Derived from the first attached child: scroll equals the grid's top padding minus that
	 * child's top, so with 600px padding and the child at 450 it is 150. With no children it is 0.
	 */
	public int getScrollY(GridLayoutManager gridView) {
		int scroll = 0;
		if (gridView.getChildCount() != 0) {
			View child = gridView.getChildAt(0);
			scroll = -(child.getTop() - mMediaGrid.getPaddingTop());
		}
		return scroll;
	}

	public void onScroll() {
		int[] topImage = new int[2];
		int[] topText = new int[2];

		// The toolbar targets are read only in portrait; otherwise both arrays stay at 0.
		if (isPortrait()) {
			mToolbarProfileImage.getLocationOnScreen(topImage);
			mToolbarTitle.getLocationOnScreen(topText);
		}

		if (!isLandscape()) {
			int scrolly = getScrollY(mLayoutManager);
			// Scroll is capped at the collapse range, header height minus toolbar container
			// height. With a 600px header and a 240px container the range is 360, so a scroll of
			// 500 becomes 360 and progress 1.
			if (scrolly > mHeader.getHeight() - mToolbarContainer.getHeight()) {
				scrolly = mHeader.getHeight() - mToolbarContainer.getHeight();
			}

			float progress = (float) scrolly / (mHeader.getHeight() - mToolbarContainer.getHeight());
			if (progress > 1.0f) {
				progress = 1.0f;
			}

			mHeader.setTranslationY(-scrolly);

			// Half of the toolbar height minus Utils.px(40), plus the status bar height when it is
			// transparent; it is added to the avatar's target top.
			int offset = (mToolbar.getHeight() - Utils.px(40)) / 2;
			if (isStatusBarTransparent()) {
				offset += Utils.getStatusBarHeight();
			}

			// Each element moves in a straight line from its laid-out position to its toolbar
			// target as scroll goes from 0 to the range. The avatar's vertical move also subtracts
			// scrolly.
			mProfileImage.setTranslationX(getTranslation(scrolly, topImage[0], mProfileImage.getLeft()));
			mProfileImage.setTranslationY(getTranslation(scrolly, mHeader.getHeight() - mToolbarContainer.getHeight() + offset, mProfileImage.getTop()) - scrolly);
			mUsername.setTranslationX(getTranslation(scrolly, topText[0], mUsername.getLeft()));
			mUsername.setTranslationY(getTranslation(scrolly, mHeader.getHeight() - mToolbar.getHeight(), mUsername.getTop()));

			float width = mProfileImage.getWidth();
			float smallWidth = mToolbarProfileImage.getWidth();
			// The scale goes from 1 to the small-to-large width ratio. A 120px avatar shrinking
			// toward 40px gives 1 - 0.667 × progress, or about 0.667 at progress 0.5.
			float scale = (1.0f - (1.0f - smallWidth / width) * progress);
			mProfileImage.setScaleX(scale);
			mProfileImage.setScaleY(scale);

			// Alpha runs from 255 at rest to 0 when collapsed; the status bar strip uses the
			// inverse, so it darkens as the header fades.
			int alpha = (int) (255.0f * (1.0f - progress));

			if (mStatusBarBackground != null && !Settings.isLightTheme(getActivity())) {
				mStatusBarBackground.setVisibility(View.VISIBLE);
				mStatusBarBackground.getBackground().setAlpha(255 - alpha);
			}
			mDescription.setTextColor(mDescription.getTextColors().withAlpha(alpha));
			mDescription.setLinkTextColor(mDescription.getLinkTextColors().withAlpha(alpha));

			setAlpha((ViewGroup) mFollowBtn.getParent(), alpha);
			setAlpha(mCounts, alpha);

			mCoverPhoto.setImageAlpha(alpha);
		}
	}

	/**
	 * Returns -scrolly × (max - min) / range. At full collapse this equals min - max, which moves
	 * the view exactly from max to min.
	 */
	private float getTranslation(int scrolly, int minPosition, int maxPosition) {
		float diff = maxPosition - minPosition;
		return -(float) scrolly * diff / (mHeader.getHeight() - mToolbarContainer.getHeight());
	}

	/**
	 * Button is tested before TextView because Button extends it; plain texts take the
	 * description's color with the new alpha, nested groups are walked recursively, and other
	 * views are left unchanged.
	 */
	private void setAlpha(ViewGroup group, int alpha) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button) {
				((Button) child).getBackground().setAlpha(alpha);
				((Button) child).setTextColor(((Button) child).getTextColors().withAlpha(alpha));
			}
			else if (child instanceof TextView) {
				((TextView) child).setTextColor(mDescription.getTextColors().withAlpha(alpha));
			}
			else if (child instanceof ViewGroup) {
				setAlpha((ViewGroup) child, alpha);
			}
		}
	}

	/**
	 * The buttons change before the request as a guess: follow shows REQUESTED for a private user
	 * and FOLLOWS otherwise, and anything else shows NONE. On success the server status is shown;
	 * on failure the last known relationship is restored, or the guess stays when there is none.
	 */
	private void changeRelationship(final String relation) {
		if (relation.equals("follow")) {
			if (mIsUserPrivate) {
				updateRelationshipButtons(Relationship.Status.REQUESTED);
			}
			else {
				updateRelationshipButtons(Relationship.Status.FOLLOWS);
			}
		}
		else {
			updateRelationshipButtons(Relationship.Status.NONE);
		}

		APIService.getInstance(getActivity()).getService().changeRelationship(mUser.id, relation, new retrofit.Callback<ServiceResponse<Relationship>>() {
			@Override
			public void success(ServiceResponse<Relationship> relationResponse, Response response) {
				mRelationship = relationResponse.data;
				if (mRelationship != null) {
					updateRelationshipButtons(mRelationship.getStatus());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if (mRelationship != null) {
					updateRelationshipButtons(mRelationship.getStatus());
				}
			}
		});
	}

	/**
	 * The own profile hides all three buttons whatever the status.
	 */
	private void updateRelationshipButtons(Relationship.Status status) {
		if (!mIsSelf) {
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
		else {
			mFollowBtn.setVisibility(View.GONE);
			mFollowingBtn.setVisibility(View.GONE);
			mRequestedBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts two requests. The user record replaces mUser and fills the detail data; its failure
	 * hides the description unless isMock() is true.
	 */
	private void loadDetailedUserInfo() {
		APIService.getInstance(getActivity()).getService().userInfo(mUser.id,
				new ServiceCallback<ServiceResponse<User>>(getActivity()) {
			@Override
			public void success(ServiceResponse<User> result, Response response) {
				mUser = result.data;
				if (isAdded()) {
					initDetailData();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if (isAdded() && !isMock()) {
					mDescription.setVisibility(View.GONE);
				}
			}
		});

		// A private account that the viewer does not follow is switched to the locked state, and
		// the offset is applied again for the changed empty view.
		APIService.getInstance(getActivity()).getService().relationship(mUser.id, new retrofit.Callback<ServiceResponse<Relationship>>() {
				@Override
				public void success(ServiceResponse<Relationship> relationResponse, Response response) {
					if (isAdded()) {
						mRelationship = relationResponse.data;
						updateRelationshipButtons(mRelationship.getStatus());

						if (!mIsSelf && mRelationship.target_user_is_private) {
							if (mRelationship.getStatus() != Relationship.Status.FOLLOWS) {
								initPrivateUser();
								setOffset();
							}
						}
					}
				}

				@Override
				public void failure(RetrofitError error) {
				}
			});
	}

	/**
	 * The "?" counts overwrite any real counts, and the three count rows stop reacting to taps.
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
	 * Sets the three count texts and makes the counts group visible.
	 */
	private void initCounts(String posts, String followers, String follows) {
		mPostCount.setText(posts);
		mFollowerCount.setText(followers);
		mFollowingCount.setText(follows);
		mCounts.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered from onStart to onStop, so bus events such as onLoadData arrive only while
		// the fragment is started.
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		BusProvider.getInstance().unregister(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reloads when the request code matches and either this is the own profile, with any
		// result code, or the result is RESULT_OK.
		if (requestCode == REQUEST_CHANGE_PROFILE && mIsSelf || requestCode == REQUEST_CHANGE_PROFILE && resultCode == Activity.RESULT_OK) {
			loadDetailedUserInfo();
		}
	}

	@Override
	public void onUnfollow() {
		// Called by the unfollow dialog after confirmation.
		changeRelationship("unfollow");
	}

	@Override
	public RecyclerView getRecyclerView() {
		// The grid and its items are exposed through RecyclerViewProvider.
		return mMediaGrid;
	}

	@Override
	public List<Media> getItems() {
		return mAdapter.getItems();
	}

	@Subscribe
	public void onLoadData(MediaDataHolder result) {
		if (result.source.equals("user_grid_cache")) {
			mAdapter.addItems(result.data);
			mAdapter.setPagination(result.pagination);
			mMediaGrid.scrollToPosition(result.data.size() - 1);
		}
	}
}
