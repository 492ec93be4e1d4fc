/*
 * Shows one medium with its image or video, caption, likes, location and comments, and handles
 * liking, commenting, deleting own comments, refresh, share, download and repost. The medium
 * arrives as Gson JSON in the arguments and lives in the medium field, which this package's
 * listeners and callbacks read and change. onCreateView decides whether views bind at once or wait
 * for an AnimationFinishedEvent. bindViews then wires the views and loads the first image, and
 * loadContent fills the avatar, tagged users, full image and comments, either at once or after the
 * enter transition. Likes show in the UI before their request and are rolled back on failure.
 */
package com.syvefen.fragment;

import com.syvefen.Config;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.google.gson.Gson;
import com.syvefen.activity.MediumDetailActivity;
import com.syvefen.activity.ZoomImageActivity;
import com.syvefen.adapter.SearchAdapter;
import com.syvefen.api.ApiClient;
import com.syvefen.api.http.HttpClient;
import com.syvefen.event.AnimationFinishedEvent;
import com.syvefen.free.R;
import com.syvefen.glide.PaletteBitmap;
import com.syvefen.glide.PaletteBitmapTranscoder;
import com.syvefen.model.Comment;
import com.syvefen.model.Media;
import com.syvefen.transform.CircleTransformation;
import com.syvefen.util.AccountStore;
import com.syvefen.util.AppUtils;
import com.syvefen.util.BusProvider;
import com.syvefen.util.CircleOutlineProvider;
import com.syvefen.util.CommentValidator;
import com.syvefen.util.PhotoTagHelper;
import com.syvefen.util.RelativeTimeFormatter;
import com.syvefen.util.SpaceTokenizer;
import com.syvefen.util.TapGestures;
import com.syvefen.util.TextLinkifier;
import com.syvefen.util.ThemeUtils;
import com.syvefen.util.ValidationResult;
import com.syvefen.view.InstagramVideoView;
import com.syvefen.view.ObservableHorizontalScrollView;
import com.syvefen.view.ObservableScrollView;
import com.syvefen.view.OnScrollChangedListener;
import com.syvefen.view.SendCommentButton;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.List;

public class MediumDetailFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnScrollChangedListener {

    /**
     * Content type sent with the comment delete request body.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Grey tint for the share, repost and download icons, and for the like button while the medium
     * is not liked.
     */
    private int iconColor;
    View toolbarContainer;
    ImageView image;
    InstagramVideoView videoView;
    private ViewGroup usersInPhotoContainer;
    private TextView captionText;
    private TextView likersText;
    private TextView whenText;
    ImageView profileImage;
    /**
     * Dark palette color set by applyPalette. It stays 0 until then, and ImageTarget checks for
     * that before generating a palette.
     */
    int accentColor;
    /**
     * Working copy of the shown medium. Like toggles change its like flag and count in place, and
     * a refresh replaces it.
     */
    Media medium;
    private ObservableHorizontalScrollView horizontalScrollView;
    private ObservableScrollView scrollView;
    private FrameLayout imageContainer;
    View infoView;

    TextView loadMoreButton;
    LinearLayout commentsContainer;
    private View commentsDivider;
    MultiAutoCompleteTextView commentInput;
    SendCommentButton sendCommentButton;
    SwipeRefreshLayout swipeRefresh;
    private ViewGroup userContainer;
    private View statusBarBackground;
    private ImageButton likeButton;
    /**
     * URL of the image the caller already showed. If it equals the standard-resolution URL,
     * loadImage loads that URL and loadUsersAndImage skips a second load.
     */
    private String thumbnailUrl;
    /**
     * Same grey as iconColor, applied to the remove and reply buttons of comment rows.
     */
    private int removeIconColor;
    /**
     * Circle transformation shared by the owner's avatar and every comment avatar.
     */
    private Transformation<Bitmap> imageTransform;
    /**
     * Holds the thumbnailReady flag from newInstance, stored under "initial_fragment". It decides
     * whether this fragment posts the AnimationFinishedEvent or waits for one.
     */
    boolean initialFragment;
    /**
     * True only on Lollipop or later, on a fresh create (no saved state), when the intent has
     * neither "direct" nor "no_transition". Set in onCreateView.
     */
    boolean animateEnter;
    private final CommentValidator commentValidator = new CommentValidator();
    /**
     * This field and inflater are set in showComments before its addCommentView calls.
     * addCommentView relies on both, so it must not run before showComments has.
     */
    private int profilePlaceholderColor;
    /**
     * Circle outline for comment avatars, created anew on each showComments call and left null
     * below Lollipop.
     */
    private ViewOutlineProvider outlineProvider;
    private LayoutInflater inflater;

    /**
     * Stores the medium as Gson JSON in the arguments, so it is rebuilt from there in onCreate.
     * thumbnailReady becomes initialFragment.
     */
    public static MediumDetailFragment newInstance(Media medium, boolean thumbnailReady, String thumbnailUrl) {
        Bundle arguments = new Bundle();
        arguments.putString("medium", new Gson().toJson(medium));
        arguments.putBoolean("initial_fragment", thumbnailReady);
        arguments.putString("thumbnail_url", thumbnailUrl);

        MediumDetailFragment fragment = new MediumDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        iconColor = getResources().getColor(R.color.grey);
        // Each fragment deserializes its own Media object, so like changes here do not alter the
        // object passed to newInstance.
        medium = new Gson().fromJson(getArguments().getString("medium"), Media.class);
        initialFragment = getArguments().getBoolean("initial_fragment", false);
        thumbnailUrl = getArguments().getString("thumbnail_url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_medium_detail, container, false);

        removeIconColor = getResources().getColor(R.color.grey);

        imageTransform = new CircleTransformation(getActivity());

        boolean animationFinished = ((MediumDetailActivity) getActivity()).isAnimationFinished();

        // For example, opening from a tap on Lollipop with no extras and no saved state gives
        // true. A recreation with saved state gives false, so the views bind at once.
        animateEnter = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && !getActivity().getIntent().getBooleanExtra("direct", false)
                && !getActivity().getIntent().getBooleanExtra("no_transition", false)
                && savedInstanceState == null;

        // Postponing holds the activity's enter transition. The initial fragment releases it
        // through ImageLoadTarget or, without an animated entry, through ImagePreDrawListener.
        if (animateEnter) {
            ((FragmentActivity) getActivity()).supportPostponeEnterTransition();

            // Views are bound now only if this fragment holds the ready thumbnail or the
            // activity's animation already finished. Otherwise the view stays hidden until
            // onAnimationFinished receives the AnimationFinishedEvent.
            if (initialFragment || animationFinished) {
                setupView(view);
            } else {
                view.setVisibility(View.GONE);
            }

        } else {
            // Without an animated entry there is nothing to wait for.
            setupView(view);
        }

        return view;
    }

    /**
     * Bus handler for the AnimationFinishedEvent posted by the initial fragment's notifyTransitionReady. Only
     * non-initial fragments register, so a fragment never receives its own event. A null view
     * means the view is already gone, and the event is then ignored.
     */
    @Subscribe
    public void onAnimationFinished(AnimationFinishedEvent event) {
        View view = getView();
        if (getView() != null) {
            view.setVisibility(View.VISIBLE);
            // setupView does nothing if the fragment has been detached in the meantime.
            setupView(view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration here is paired with unregistering in onPause, so only resumed non-initial
        // fragments receive AnimationFinishedEvents.
        if (!initialFragment) {
            BusProvider.getBus().register(this);
        }
    }

    /**
     * Binds the views, then starts loading content. Only an animating initial fragment defers
     * loadContent to the end of the window enter transition. Nothing happens once the fragment is
     * detached.
     */
    private void setupView(View view) {
        if (isAdded()) {
            bindViews(view);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && animateEnter && initialFragment) {
                // EnterTransitionListener calls loadContent when the transition ends, so the
                // avatar, full image and comments load after the animation.
                getActivity().getWindow().getEnterTransition().addListener(new EnterTransitionListener(this));
            } else {
                loadContent();
            }
        }
    }

    /**
     * Shows tagged users, loads the full image if needed and the avatar, and shows the comments
     * held in the medium. These may be fewer than comments.count, which is when bindDetails shows
     * the load-more button.
     */
    final void loadContent() {
        loadUsersAndImage();
        loadProfilePicture();

        showComments(medium.comments.data);
    }

    /**
     * Finds and wires every view from the layout. The layout may lack the swipe refresh, either
     * scroll view or the status bar background, so those are null-checked.
     */
    private void bindViews(View view) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        if (swipeRefresh != null) {
            // The spinner starts 48 dp above the top and rests 1.5 status bar heights down. The
            // int cast drops fractions, so a 24 px bar gives 36 px and a 25 px bar gives 37 px.
            swipeRefresh.setProgressViewOffset(false, -AppUtils.dpToPx(48), (int) (AppUtils.getStatusBarHeight() * 1.5));
            swipeRefresh.setOnRefreshListener(this);
        }

        scrollView = (ObservableScrollView) view.findViewById(R.id.scrollview);
        horizontalScrollView = (ObservableHorizontalScrollView) view.findViewById(R.id.horizontal_scrollview);
        // If both scroll views exist, only the vertical one gets the listener.
        if (scrollView != null) {
            scrollView.setScrollViewListener(this);
        } else if (horizontalScrollView != null) {
            horizontalScrollView.setScrollViewListener(this);
        }

        userContainer = (ViewGroup) view.findViewById(R.id.user_container);
        // On KitKat or later in landscape, the user bar grows by the status bar height and gets
        // the same amount as top padding, so the added space sits above its content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isLandscape()) {
            int statusBarHeight = AppUtils.getStatusBarHeight();
            userContainer.getLayoutParams().height += statusBarHeight;
            userContainer.setPadding(userContainer.getPaddingLeft(), statusBarHeight, userContainer.getPaddingRight(), userContainer.getPaddingBottom());
        }

        infoView = view.findViewById(R.id.info);

        if (isLandscape()) {
            // Landscape fixes the info panel at 384 dp. ImagePreDrawListener later widens it to
            // take any width the image leaves.
            infoView.getLayoutParams().width = AppUtils.dpToPx(384);
        }

        toolbarContainer = view.findViewById(R.id.toolbar_container);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
        toolbar.setNavigationOnClickListener(new BackNavigationClickListener(this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The toolbar box is one action bar height plus the status bar height, for example 168
            // + 72 = 240 px.
            toolbarContainer.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material)
                    + AppUtils.getStatusBarHeight();

            statusBarBackground = view.findViewById(R.id.status_bar_background);
            if (statusBarBackground != null) {
                statusBarBackground.getLayoutParams().height = AppUtils.getStatusBarHeight();
            }
        }

        image = (ImageView) view.findViewById(R.id.image);
        usersInPhotoContainer = (ViewGroup) view.findViewById(R.id.users_in_photo);

        captionText = (TextView) view.findViewById(R.id.caption);
        likersText = (TextView) view.findViewById(R.id.likers);
        whenText = (TextView) view.findViewById(R.id.when);
        profileImage = (ImageView) view.findViewById(R.id.profile_image);

        setupButtons(view);

        commentsContainer = (LinearLayout) view.findViewById(R.id.comments);

        TextView userNameText = (TextView) view.findViewById(R.id.user_name);

        userNameText.setText(medium.user.username);

        // Both a missing location and a location without a name hide the whole location row.
        String locationString = medium.location != null ? medium.location.name : null;

        if (locationString == null) {
            view.findViewById(R.id.where_container).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.where)).setText(medium.location.name);
            view.findViewById(R.id.where_container).setOnClickListener(new LocationClickListener(this));
        }

        view.findViewById(R.id.user_clickable).setOnClickListener(new ProfileClickListener(this));
        likersText.setOnClickListener(new LikersClickListener(this));

        likeButton.setOnClickListener(new LikeClickListener(this));

        loadMoreButton = (TextView) view.findViewById(R.id.load_more_comments);
        loadMoreButton.setOnClickListener(new LoadMoreClickListener(this));

        commentsDivider = view.findViewById(R.id.divider_comments);

        sendCommentButton = (SendCommentButton) view.findViewById(R.id.add_comment_btn);
        sendCommentButton.setOnClickListener(new SendCommentClickListener(this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Giving the image the medium id as its transition name lets it pair with a shared
            // element of the same name.
            image.setTransitionName(medium.id);
        }

        // Videos hide the still image but keep its layout space. Their transition name goes on the
        // video view's own image, which getImageView then returns.
        if (medium.isVideo()) {
            image.setVisibility(View.INVISIBLE);

            videoView = (InstagramVideoView) view.findViewById(R.id.instagram_video_view);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                videoView.getImage().setTransitionName(medium.id);
            }
            videoView.setVisibility(View.VISIBLE);
            videoView.setMedia(medium);
        }

        imageContainer = (FrameLayout) view.findViewById(R.id.image_container);
        View likeImageView = view.findViewById(R.id.double_tap_to_like_indicator);
        TapGestures.attachTapHandlers(imageContainer, likeImageView, new DoubleTapListener(this));

        // bindDetails uses likeButton, captionText, likersText, whenText, loadMoreButton and
        // commentsDivider, all of which are found above.
        bindDetails();

        loadImage();

        // Sizing waits for the first pre-draw, when the image view has a measured width.
        getImageView().getViewTreeObserver().addOnPreDrawListener(new ImagePreDrawListener(this));

        commentInput = (MultiAutoCompleteTextView) view.findViewById(R.id.add_comment_input);
        commentInput.setOnEditorActionListener(new CommentEditorActionListener(this));
        commentInput.setTokenizer(new SpaceTokenizer());

        SearchAdapter adapter = new SearchAdapter(getActivity());
        // Suggestions from SearchAdapter start after two characters of the current space-separated
        // token.
        commentInput.setThreshold(2);
        commentInput.setAdapter(adapter);
    }

    /**
     * Loads the first image: the standard-resolution URL only if it is the thumbnail already
     * shown, otherwise the low-resolution URL. loadUsersAndImage may later replace it with the
     * standard image.
     */
    private void loadImage() {
        // An animated entry gets no placeholder, so the view shows no solid color while the image
        // loads.
        Drawable placeHolder = animateEnter ? null : new ColorDrawable(getResources().getColor(
                ThemeUtils.getThemeAttrResourceId(getActivity(), R.attr.imagePlaceholderColor)));

        String imageUrl = medium.images.standard_resolution.url.equals(thumbnailUrl)
                ? medium.images.standard_resolution.url
                : medium.images.low_resolution.url;

        Glide.with(this)
                .load(imageUrl)
                .asBitmap()
                .transcode(new PaletteBitmapTranscoder(getActivity()), PaletteBitmap.class)
                .placeholder(placeHolder)
                .into(new ImageLoadTarget(this, getImageView()));
    }

    /**
     * Validates the text first. A valid comment is sent by AddCommentTask. An invalid one plays
     * the error animation on the send button, shows the validator's message as a toast, and sends
     * nothing.
     */
    void submitComment(String text) {
        ValidationResult validationResult = commentValidator.validate(text);
        if (validationResult.valid) {
            new AddCommentTask(this, text).execute();
        } else {
            sendCommentButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.share_error));
            Toast.makeText(getActivity(), validationResult.message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the OK button acts. Cancel has a null listener, so it just dismisses the dialog.
     */
    void confirmDeleteComment(View view, String commentId) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        dialogBuilder.setMessage(getString(R.string.delete_comment_question))
                .setPositiveButton(android.R.string.ok, new DeleteCommentDialogListener(this, view, commentId))
                .setNegativeButton(android.R.string.cancel, null);

        dialogBuilder.create().show();
    }

    private void setupButtons(View view) {
        likeButton = (ImageButton) view.findViewById(R.id.like);
        ImageButton shareButton = (ImageButton) view.findViewById(R.id.share);
        shareButton.setOnClickListener(new ShareClickListener(this));

        ImageButton downloadButton = (ImageButton) view.findViewById(R.id.download);
        downloadButton.setOnClickListener(new DownloadClickListener(this));

        ImageButton repostButton = (ImageButton) view.findViewById(R.id.repost);
        repostButton.setOnClickListener(new RepostClickListener(this));

        shareButton.setColorFilter(iconColor);
        repostButton.setColorFilter(iconColor);
        downloadButton.setColorFilter(iconColor);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        // Request code 0 matches the one used by DownloadClickListener. An empty result array does
        // nothing.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AppUtils.downloadMedia(getActivity(), medium);
        }
    }

    /**
     * Posts the comment as the comment_text form field and returns the response body. It returns
     * null if there is no response, the status is not a success, or the body cannot be read.
     */
    String sendComment(String comment) {
        // Only the part of the id before the first underscore goes into the path: "123_456" yields
        // "123", and an id without an underscore is used whole.
        String apiUrl = Config.WEB_BASE + "/web/comments/" + medium.id.split("_")[0] + "/add/";
        RequestBody requestBody = new FormEncodingBuilder().add("comment_text", comment).build();
        Response response = new HttpClient(getActivity()).post(apiUrl, requestBody);

        String json = null;
        if (response != null && response.isSuccessful()) {
            try {
                json = response.body().string();
            } catch (IOException e) {
                Log.e(MediumDetailFragment.class.getSimpleName(), e.getMessage());
            }
        }

        return json;
    }

    /**
     * Posts an empty body with a JSON content type to the delete path for the comment and returns
     * the response as is, for the caller to check.
     */
    Response deleteComment(String commentId) {
        String apiUrl = Config.WEB_BASE + "/web/comments/" + medium.id.split("_")[0] + "/delete/" + commentId + "/";
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, "");
        return new HttpClient(getActivity()).post(apiUrl, requestBody);
    }

    /**
     * A single tap on a photo opens ZoomImageActivity with the image as the shared view; on a
     * video it toggles playback.
     */
    void openImage() {
        if (!medium.isVideo()) {
            ZoomImageActivity.start(getActivity(), medium, image);
        } else {
            videoView.togglePlayback();
        }
    }

    /**
     * Tints the screen with a dark color from the palette, with the theme's primary color passed
     * as the default. The user bar fades from its current color over 300 ms; the refresh spinner
     * and status bar background change at once. A null palette or a detached fragment changes
     * nothing. The cast requires the user bar's background to be a ColorDrawable.
     */
    void applyPalette(Palette palette) {
        if (palette != null && isAdded()) {
            int primaryColor = ThemeUtils.getThemeAttrData(getActivity(), R.attr.colorPrimary);
            accentColor = AppUtils.getDarkPaletteColor(palette, primaryColor);

            ObjectAnimator.ofObject(userContainer, "backgroundColor", new ArgbEvaluator(),
                    ((ColorDrawable) userContainer.getBackground()).getColor(), accentColor)
                    .setDuration(300)
                    .start();

            if (swipeRefresh != null) {
                swipeRefresh.setColorSchemeColors(accentColor);
            }

            if (statusBarBackground != null) {
                statusBarBackground.setBackgroundColor(accentColor);
            }
        }
    }

    /**
     * Fills the caption, likes, time and comment-count views from the medium. Called from
     * bindViews and again after each refresh.
     */
    final void bindDetails() {
        if (medium.caption != null && !TextUtils.isEmpty(medium.caption.text)) {
            captionText.setVisibility(View.VISIBLE);
            captionText.setText(medium.caption.text);
            TextLinkifier.linkifyAll(captionText);
            captionText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            captionText.setVisibility(View.GONE);
        }

        updateLikesView();

        // created_time is scaled from seconds to milliseconds, and the long literal makes the
        // product a long, so 1500000000 becomes 1500000000000 without overflowing int.
        whenText.setText(RelativeTimeFormatter.formatRelativeTime(
                getActivity(), medium.created_time * 1000L, System.currentTimeMillis()));

        // The button shows when the server count is larger than the number of comments held: 45
        // with 8 held shows it, 8 with 8 held hides it.
        loadMoreButton.setVisibility(medium.comments.count > medium.comments.data.size() ? View.VISIBLE : View.GONE);

        commentsDivider.setVisibility(medium.comments.count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        // Video playback is paused when the fragment pauses.
        if (medium.isVideo() && videoView != null) {
            videoView.pause(true);
        }

        if (!initialFragment) {
            BusProvider.getBus().unregister(this);
        }

        super.onPause();
    }

    /**
     * Only an animating initial fragment posts the AnimationFinishedEvent. Waiting fragments then reveal and
     * bind their hidden views.
     */
    final void notifyTransitionReady() {
        if (animateEnter && initialFragment) {
            BusProvider.getBus().post(new AnimationFinishedEvent());
        }
    }

    /**
     * Shows tagged users only when there is at least one; a null or empty array leaves the
     * container unchanged. If the thumbnail already is the standard image, nothing more loads and
     * the transition is reported ready at once. Otherwise the standard image loads, and
     * ImageTarget reports ready when it finishes.
     */
    private void loadUsersAndImage() {
        if (medium.users_in_photo != null && medium.users_in_photo.length > 0) {
            usersInPhotoContainer.setVisibility(View.VISIBLE);
            PhotoTagHelper.showUsersInPhoto(medium.users_in_photo, usersInPhotoContainer);
        }

        if (medium.images.standard_resolution.url.equals(thumbnailUrl)) {
            notifyTransitionReady();
        } else {
            // The drawable already shown is used as the placeholder, so the view keeps it until
            // the larger image arrives.
            Drawable placeHolder = getImageView().getDrawable() == null ?
                    new ColorDrawable(getResources().getColor(ThemeUtils.getThemeAttrResourceId(getActivity(), R.attr.imagePlaceholderColor))) :
                    getImageView().getDrawable();

            Glide.with(this)
                    .load(medium.images.standard_resolution.url)
                    .asBitmap()
                    .placeholder(placeHolder)
                    .into(new ImageTarget(this, getImageView()));
        }
    }

    /**
     * The owner's avatar is cropped to a circle, and ProfileImageTarget pops it in once loaded.
     */
    private void loadProfilePicture() {
        Glide.with(this).load(medium.user
                .profile_picture)
                .bitmapTransform(imageTransform)
                .into(new ProfileImageTarget(this, profileImage));
    }

    /**
     * The loading label stays until CommentsCallback resets it. On success, the result replaces
     * the shown list rather than adding to it.
     */
    final void loadMoreComments() {
        loadMoreButton.setText(getString(R.string.loading));
        ApiClient.getInstance(getActivity()).getService().comments(medium.id, 20,
                new CommentsCallback(this, getActivity()));
    }

    /**
     * Rebuilds the comment rows from scratch, so each call replaces every shown comment. If the
     * fragment has no activity, the list is left empty.
     */
    void showComments(List<Comment> comments) {
        commentsContainer.removeAllViews();
        outlineProvider = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            outlineProvider = new CircleOutlineProvider();
        }

        if (getActivity() != null) {
            profilePlaceholderColor = ThemeUtils.getThemeAttrResourceId(getActivity(), R.attr.profileImagePlaceholder);
            inflater = LayoutInflater.from(getActivity());
            for (Comment comment : comments) {
                addCommentView(comment);
            }
        }
    }

    void addCommentView(Comment comment) {
        View view = inflater.inflate(R.layout.item_comment, commentsContainer, false);

        TextView nameText = (TextView) view.findViewById(R.id.username);
        TextView commentText = (TextView) view.findViewById(R.id.text);
        ImageView commentImage = (ImageView) view.findViewById(R.id.profile_image);
        TextView timeText = (TextView) view.findViewById(R.id.time);
        ImageView mentionButton = (ImageView) view.findViewById(R.id.reply);

        // Own comments can be removed, others can be replied to
        if (AccountStore.getSelectedAccount(getActivity()).user.id.equals(comment.from.id)) {
            mentionButton.setVisibility(View.GONE);

            ImageView removeButton = (ImageView) view.findViewById(R.id.remove);
            removeButton.setColorFilter(removeIconColor);
            removeButton.setVisibility(View.VISIBLE);
            // The whole row is passed so the delete dialog can hide it.
            removeButton.setOnClickListener(new DeleteCommentClickListener(this, view, comment));

        } else {
            mentionButton.setColorFilter(removeIconColor);
            mentionButton.setOnClickListener(new MentionClickListener(this, comment));
        }

        View.OnClickListener onCommentClickListener = new CommentAuthorClickListener(this, comment, commentImage);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            commentImage.setOutlineProvider(outlineProvider);
        }

        // The placeholder is the theme resource id resolved in showComments.
        Glide.with(this).load(comment.from.profile_picture)
                .placeholder(profilePlaceholderColor)
                .bitmapTransform(imageTransform)
                .into(commentImage);

        commentImage.setOnClickListener(onCommentClickListener);
        nameText.setOnClickListener(onCommentClickListener);

        nameText.setText(comment.from.username);

        commentText.setText(comment.text);
        TextLinkifier.linkifyAll(commentText);
        commentText.setMovementMethod(LinkMovementMethod.getInstance());

        timeText.setText(RelativeTimeFormatter.formatRelativeTime(
                getActivity(), comment.created_time * 1000L, System.currentTimeMillis()));

        view.setTag(comment.id);

        commentsContainer.addView(view);
    }

    void mentionUser(Comment comment) {
        String currentText = commentInput.getText().toString();
        commentInput.setText(currentText
                .concat("@")
                .concat(comment.from.username)
                .concat(" "));
        commentInput.requestFocus();
        commentInput.setSelection(commentInput.getText().length());
    }

    /**
     * Unlike updates the UI first, then sends the delete request; UnlikeCallback restores the like
     * on failure. Liking goes through like(). In both cases the updated medium is passed to
     * MediumDetailActivity.addMedia.
     */
    final void toggleLike() {
        if (medium.user_has_liked) {
            markUnliked();
            ApiClient.getInstance(getActivity()).getService().deleteLike(medium.id, new UnlikeCallback(this, getActivity()));
        } else {
            like();
        }

        ((MediumDetailActivity) getActivity()).addMedia(medium);
    }

    /**
     * Does nothing if the medium is already liked, so a double tap on a liked medium never unlikes
     * it or sends a second request.
     */
    final void like() {
        if (!medium.user_has_liked) {
            markLiked();
            ApiClient
                    .getInstance(getActivity()).getService().postLike(
                    medium.id, "", new LikeCallback(this, getActivity()));
        }
    }

    /**
     * markUnliked and markLiked each change the flag and move the count by one, then redraw. They
     * do not check the current state; their callers decide when to call them.
     */
    final void markUnliked() {
        medium.user_has_liked = false;
        medium.likes.count -= 1;
        updateLikesView();
    }

    final void markLiked() {
        medium.user_has_liked = true;
        medium.likes.count += 1;
        updateLikesView();
    }

    /**
     * When the user has liked the medium, the text counts the others: 5 likes shows 4, while the
     * plural form is still picked from 5. Otherwise every like is counted, and the likers text is
     * disabled when the count is 0.
     */
    private void updateLikesView() {
        String others;
        if (medium.user_has_liked) {
            likeButton.setImageResource(R.drawable.ic_favorite_red_24dp);
            likeButton.setColorFilter(null);
            others = getResources().getQuantityString(R.plurals.others, medium.likes.count);
            likersText.setText(String.format(
                    getString(R.string.likes_description_with_user),
                    AppUtils.formatNumber(medium.likes.count - 1),
                    others));
        } else {
            likeButton.setImageResource(R.drawable.feed_button_like_selector);
            likeButton.setColorFilter(iconColor);
            likersText.setEnabled(medium.likes.count > 0);
            others = getResources().getQuantityString(R.plurals.users, medium.likes.count);
            likersText.setText(String.format(
                    getString(R.string.likes_description),
                    AppUtils.formatNumber(medium.likes.count), others));
        }
    }

    // Only the scroll view that got this listener in bindViews reports here.
    @Override
    public void onScrollChanged(int l, int t) {
        if (scrollView != null) {
            onVerticalScrollChanged(l, t);
        } else {
            onHorizontalScrollChanged(l, t);
        }
    }

    // Parallax for the image and fade-in of the status bar background while scrolling
    public void onVerticalScrollChanged(int l, int t) {
        int scrollY = scrollView.getScrollY();
        int containerHeight = imageContainer.getHeight();
        if (scrollY < 0) {
            scrollY = 0;
        }
        // The image moves at half the scroll speed; overscroll below 0 is clamped to 0 first.
        imageContainer.setTranslationY(scrollY * 0.5f);
        // For a 900 px container, a 72 px status bar and a scroll of 414, imageAlpha is 0.5,
        // newAlpha is 127, and the status bar background gets 128. From 828 onward it is fully
        // opaque.
        float imageAlpha = ((float) scrollY / (containerHeight - AppUtils.getStatusBarHeight()));
        imageAlpha = imageAlpha > 1 ? 1 : imageAlpha;
        int newAlpha = (int) (255 * (1 - imageAlpha));

        if (statusBarBackground != null && statusBarBackground.getBackground() != null) {
            statusBarBackground.setVisibility(View.VISIBLE);
            statusBarBackground.getBackground().setAlpha(255 - newAlpha);
        }

        // Past the container height minus the toolbar height, the toolbar moves up with the
        // content. For example, container 900, toolbar 240 and scroll 700 give a translation of
        // -40.
        if (scrollY > containerHeight - toolbarContainer.getHeight()) {
            toolbarContainer.setTranslationY(containerHeight - toolbarContainer.getHeight() - scrollY);
        } else {
            toolbarContainer.setTranslationY(0);
        }
    }


    public void onHorizontalScrollChanged(int l, int t) {
        // The image shifts left by half the horizontal scroll distance.
        imageContainer.setTranslationX(horizontalScrollView.getScrollX() * -0.5f);
    }

    @Override
    public void onRefresh() {
        // Fetches the medium again; MediaInfoCallback stops the spinner on both success and
        // failure.
        ApiClient.getInstance(getActivity()).getService().mediaInfo(medium.id, new MediaInfoCallback(this, getActivity()));
    }

    // Returns the shared image only while it is visible inside the scroll view
    public ImageView getTransitionImageView() {
        ImageView imageView = (ImageView) getView().findViewById(R.id.image);
        if (medium.isVideo()) {
            imageView = (ImageView) getView().findViewById(R.id.image_view);
        }
        View scrollView = getView().findViewById(R.id.scrollview);
        // Without a view with the scrollview id, the image is returned without checking whether it
        // is visible.
        if (scrollView == null || AppUtils.isViewVisible(imageView, scrollView)) {
            return imageView;
        } else {
            return null;
        }
    }

    /**
     * For videos this works only after bindViews has set videoView.
     */
    final ImageView getImageView() {
        return medium.isVideo() ? videoView.getImage() : image;
    }
}
