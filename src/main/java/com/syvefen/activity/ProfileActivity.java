/*
 * Shows one user's profile in a UserProfileFragment. The user is passed as JSON in the "user"
 * extra. Two static starters build the intent, one with a shared-element transition from a tapped
 * view and one without. The "direct" and "no_transition" flags they set are read back in onCreate
 * and handed to the fragment. Bus registration spans onStart to onStop, and scrolling the media
 * pager also refreshes the fragment's parallax.
 */
package com.syvefen.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.View;

import com.google.gson.Gson;
import com.syvefen.fragment.UserProfileFragment;
import com.syvefen.free.R;
import com.syvefen.model.User;
import com.syvefen.util.BusProvider;

public class ProfileActivity extends MediaPagerActivity {
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void startWithTransition(Activity activity, User user, View view) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        intent.putExtra("user", new Gson().toJson(user));
        if(view == null){
            intent.putExtra("direct",true);
            activity.startActivity(intent);
            return;
        }
        // Include the navigation bar background as a shared element when present
        View navigationBar = activity.findViewById(android.R.id.navigationBarBackground);
        // When the window has a navigation bar background view, that view is shared too under the
        // platform's name for it, so the array holds two pairs instead of one.
        Pair<View, String>[] pairs = navigationBar != null ? new Pair[]{
                Pair.create(navigationBar, "android:navigation:background"),
                Pair.create(view, activity.getString(R.string.transition_user_detail)),
        } : new Pair[]{Pair.create(view, activity.getString(R.string.transition_user_detail))};
        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pairs).toBundle();
        ActivityCompat.startActivityForResult(activity, intent, 0, bundle);
    }

    /**
     * Starts with no shared-element animation; "no_transition" lets the fragment know this.
     */
    public static void start(Context context, User user) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("user", new Gson().toJson(user));
        intent.putExtra("no_transition", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Delays the enter transition until supportStartPostponedEnterTransition is called.
        supportPostponeEnterTransition();
        setContentView(R.layout.activity_profile);

        // A missing extra is a caller error and fails fast instead of building a profile with no
        // user.
        if (!getIntent().hasExtra("user")) {
            throw new IllegalArgumentException("StringExtra user is missing");
        }

        User user = new Gson().fromJson(getIntent().getStringExtra("user"), User.class);
        // Both flags default to false; that is the case for startWithTransition when it is given a
        // non-null view.
        boolean noTransition = getIntent().getBooleanExtra("no_transition", false);
        boolean direct = getIntent().getBooleanExtra("direct", false);

        if (savedInstanceState == null) {
            UserProfileFragment f = UserProfileFragment.newInstance(user, noTransition, direct, false);
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, f, UserProfileFragment.class.getSimpleName()).commit();
            // The banner is considered only on first creation and shown only in portrait.
            showBannerIfPortrait();
        }
    }

    @Override
    public void finishAfterTransition() {
        // Sets RESULT_OK before the exit transition, so a caller that used startWithTransition
        // with a view gets that result for request code 0.
        this.setResult(Activity.RESULT_OK);
        super.finishAfterTransition();
    }

    public void showBannerIfPortrait() {
        if (isPortrait()) {
            showBanner();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onStop() {
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    @Override
    protected void scrollToPosition(int position) {
        super.scrollToPosition(position);
        // Looked up by the class-name tag given in onCreate; it is null when no such fragment is
        // attached, and then only the pager scrolls.
        UserProfileFragment f = (UserProfileFragment) getFragmentManager().findFragmentByTag(UserProfileFragment.class.getSimpleName());
        if (f != null) {
            f.updateParallax();
        }
    }

}
