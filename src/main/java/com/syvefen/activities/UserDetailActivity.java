/*
 * Shows one user's profile (picture, name, bio, website, counts), a set of follow buttons and a
 * grid of that user's media. onCreate decodes the user passed as JSON in the intent, starts three
 * requests (full profile, relationship, media), binds the views and fills them from the passed
 * copy. Each response overwrites shared state (mUser or mRelationship) and repaints the matching
 * views, so the screen shows the passed copy first and the fetched data after. Follow taps change
 * the buttons at once and then take the server's answer.
 */
package com.syvefen.activities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvefen.App;
import com.syvefen.R;
import com.syvefen.adapter.GridAdapter;
import com.syvefen.api.APIService;
import com.syvefen.api.ServiceCallback;
import com.syvefen.model.Media;
import com.syvefen.model.Relationship;
import com.syvefen.model.ServiceResponse;
import com.syvefen.model.User;
import com.syvefen.util.CropCircleTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserDetailActivity extends BaseActivity {

    /**
     * Intent key for the user, stored as a Gson JSON string.
     */
    public static final String EXTRA_USER = "user";

    private Toolbar mToolbar;
    private ImageView mProfileImage;
    private TextView mFullName;
    private TextView mBio;
    private TextView mWebsiteLow;
    private TextView mWebsiteHigh;
    private TextView mPostCount;
    private TextView mFollowerCount;
    private TextView mFollowingCount;
    private Button mFollowBtn;
    private Button mFollowingBtn;
    private Button mRequestedBtn;
    private GridView mMediaGrid;
    private View mEmptyView;
    private LinearLayout mPostCountLL;
    private LinearLayout mFollowerCountLL;
    private LinearLayout mFollowingCountLL;

    /**
     * Starts as the copy from the intent and is replaced by the fetched profile; every request
     * uses its id.
     */
    private User mUser;
    /**
     * Last relationship reported by the server. It stays null until a relationship or change
     * request succeeds, and a failed change falls back to it.
     */
    private Relationship mRelationship;
    private Transformation mCropCircleTransformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_detail);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra fails here, before any later step reads mUser.id.
        if (!getIntent().hasExtra(EXTRA_USER)) {
            throw new IllegalArgumentException("StringExtra user is missing");
        }

        mUser = new Gson().fromJson(getIntent().getStringExtra(EXTRA_USER), User.class);

        // The requests are started before initViews, and their handlers write into those views, so
        // they rely on the views being bound by the time a response is handled.
        loadDetailedUserInfo();

        initViews();
        // Fills the views from the passed copy right away; the fetched profile repaints them later
        // through the same method.
        initData();
        initListener();
    }

    private void initListener() {
        mFollowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeRelationship("follow");
            }
        });

        mFollowingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This sends the same "unfollow" action as the requested button.
                changeRelationship("unfollow");
            }
        });

        mRequestedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeRelationship("unfollow");
            }
        });

        // Opens the tapped medium with a shared-element transition from the tapped cell, passing
        // the item as JSON under the key "medium".
        mMediaGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UserDetailActivity.this, MediumDetailActivity.class);
                Media medium = ((GridAdapter) parent.getAdapter()).getItem(position);
                intent.putExtra("medium", new Gson().toJson(medium));

                // When the cell already shows a bitmap, that bitmap goes to the application object
                // as the transition thumbnail; an empty cell or any other drawable skips this, and
                // the transition still starts.
                Drawable drawable = ((ImageView) view).getDrawable();
                if (drawable != null) {
                    if (drawable instanceof BitmapDrawable) {
                        ((App) getApplicationContext()).setTransitionThumbnail(((BitmapDrawable) drawable).getBitmap());
                    }
                }

                ActivityOptionsCompat options =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(UserDetailActivity.this, view, getString(R.string.transition_medium_detail));
                ActivityCompat.startActivity(UserDetailActivity.this, intent, options.toBundle());
            }
        });

        mFollowerCountLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean resource free decides per build whether the follower list opens or
                // the premium notice is shown; the following count below uses the same rule.
                if (getResources().getBoolean(R.bool.free)) {
                    showPremiumInfo("View followers");
                } else {
                    showUserFollowers(mUser);
                }
            }
        });

        mFollowingCountLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getResources().getBoolean(R.bool.free)) {
                    showPremiumInfo("View following");
                } else {
                    showUserFollowing(mUser);
                }
            }
        });
    }

    /**
     * Updates the buttons before the request: "follow" shows the following state, and any other
     * value shows the follow button. The server's reply then sets the final state, which can
     * differ; a follow answered with REQUESTED shows the requested button.
     */
    private void changeRelationship(String relation) {
        if (relation.equals("follow")) {
            updateRelationshipButtons(Relationship.Status.FOLLOWS);
        } else {
            updateRelationshipButtons(Relationship.Status.NONE);
        }

        APIService.getInstance(this).getService().changeRelationship(mUser.id, relation, new Callback<ServiceResponse<Relationship>>() {
            @Override
            public void success(ServiceResponse<Relationship> relationshipServiceResponse, Response response) {
                mRelationship = relationshipServiceResponse.data;
                updateRelationshipButtons(mRelationship.getStatus());
            }

            @Override
            public void failure(RetrofitError error) {
                // restore the last known state, if any
                if (mRelationship != null) {
                    updateRelationshipButtons(mRelationship.getStatus());
                }
            }
        });
    }

    /**
     * Issues three independent requests; their answers can arrive in any order, and each one
     * updates only its own part of the screen.
     */
    private void loadDetailedUserInfo() {
        APIService.getInstance(this).getService().userInfo(mUser.id, new ServiceCallback<ServiceResponse<User>>(UserDetailActivity.this) {
            @Override
            public void success(ServiceResponse<User> userServiceResponse, Response response) {
                super.success(userServiceResponse, response);
                mUser = userServiceResponse.data;
                initData();
            }
        });

        APIService.getInstance(this).getService().relationship(mUser.id, new ServiceCallback<ServiceResponse<Relationship>>(UserDetailActivity.this) {
            @Override
            public void success(ServiceResponse<Relationship> relationResponse, Response response) {
                super.success(relationResponse, response);
                mRelationship = relationResponse.data;
                updateRelationshipButtons(mRelationship.getStatus());
            }
        });

        APIService.getInstance(this).getService().mediaForUser(mUser.id, new ServiceCallback<ServiceResponse<List<Media>>>(UserDetailActivity.this) {
            @Override
            public void success(ServiceResponse<List<Media>> userServiceResponse, Response response) {
                super.success(userServiceResponse, response);
                int resultCount = userServiceResponse.data.size();
                // An empty list swaps the grid for the empty view, and no adapter is set.
                if (resultCount == 0) {
                    mMediaGrid.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mMediaGrid.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);

                    // for larger results, drop the items of an incomplete last row
                    int extras = 0;
                    // Worked case: 53 items in 3 columns give 53 % 3 = 2 extras, so 51 items are
                    // passed on; with 50 items or fewer, nothing is dropped.
                    if (resultCount > 50) {
                        extras = resultCount % mMediaGrid.getNumColumns();
                    }
                    resultCount -= extras;

                    // The full list goes in together with the trimmed count.
                    mMediaGrid.setAdapter(new GridAdapter(UserDetailActivity.this, userServiceResponse.data, resultCount));
                }
            }
        });
    }

    private void initViews() {
        // Created once here and reused for every profile-picture load in initData.
        mCropCircleTransformation = new CropCircleTransformation(this);
        mProfileImage = (ImageView) findViewById(R.id.user_detail_thumbnail);
        mFullName = (TextView) findViewById(R.id.user_detail_full_name);
        mBio = (TextView) findViewById(R.id.user_detail_bio);
        mWebsiteHigh = (TextView) findViewById(R.id.user_detail_website_high);
        mWebsiteLow = (TextView) findViewById(R.id.user_detail_website_low);
        mPostCount = (TextView) findViewById(R.id.user_detail_post_count);
        mFollowerCount = (TextView) findViewById(R.id.user_detail_follower_count);
        mFollowingCount = (TextView) findViewById(R.id.user_detail_following_count);
        mFollowBtn = (Button) findViewById(R.id.user_detail_follow_btn);
        mFollowingBtn = (Button) findViewById(R.id.user_detail_following_btn);
        mRequestedBtn = (Button) findViewById(R.id.user_detail_requested_btn);
        mMediaGrid = (GridView) findViewById(R.id.user_detail_media_grid);
        mEmptyView = findViewById(R.id.empty);
        mPostCountLL = (LinearLayout) findViewById(R.id.user_detail_post_count_lin_layout);
        mFollowerCountLL = (LinearLayout) findViewById(R.id.user_detail_follower_count_lin_layout);
        mFollowingCountLL = (LinearLayout) findViewById(R.id.user_detail_following_count_lin_layout);
    }

    /**
     * Can run twice, first with the passed user and again with the fetched one, so each branch
     * sets every view it touches.
     */
    private void initData() {
        Picasso.with(this)
                .load(mUser.profile_picture)
                .fit()
                .placeholder(R.drawable.profile_image_placeholder)
                .transform(mCropCircleTransformation)
                .into(mProfileImage);

        mFullName.setText(mUser.full_name);
        ((TextView) findViewById(R.id.toolbar_title)).setText(mUser.username);

        // The website has two slots: with no bio it takes the upper slot, otherwise the one below
        // the bio. At most one slot is shown, and none when the website is empty.
        if (TextUtils.isEmpty(mUser.bio)) {
            mBio.setVisibility(View.GONE);
            mWebsiteHigh.setText(mUser.website);
            mWebsiteHigh.setVisibility(TextUtils.isEmpty(mUser.website) ? View.GONE : View.VISIBLE);
            mWebsiteLow.setVisibility(View.GONE);
        } else {
            mBio.setText(mUser.bio);
            mBio.setVisibility(View.VISIBLE);
            mWebsiteLow.setText(mUser.website);
            mWebsiteLow.setVisibility(TextUtils.isEmpty(mUser.website) ? View.GONE : View.VISIBLE);
            mWebsiteHigh.setVisibility(View.GONE);
        }

        // Counts can be absent; the count views then keep their previous text.
        if (mUser.counts != null) {
            mPostCount.setText(mUser.counts.media);
            mFollowerCount.setText(mUser.counts.followed_by);
            mFollowingCount.setText(mUser.counts.follows);
        }
    }

    /**
     * Each of FOLLOWS, REQUESTED and NONE shows exactly one of the three buttons; any other status
     * leaves the buttons as they are.
     */
    private void updateRelationshipButtons(Relationship.Status status) {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
