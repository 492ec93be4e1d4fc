/*
 * Shared base for the app's fragments. It offers network checks that can toast an error, opening
 * the user list screen in one of two modes, orientation tests and toolbar setup. Subclasses assign
 * the protected toolbar field before calling setupToolbar. setupToolbar makes the navigation icon
 * post a drawer-open event on the bus and routes the search menu item to SearchActivity. Under the
 * light theme it tints both icons with the accent color.
 */
package com.syvefen.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvefen.activity.SearchActivity;
import com.syvefen.activity.UserListActivity;
import com.syvefen.event.OpenDrawerEvent;
import com.syvefen.free.R;
import com.syvefen.model.User;
import com.syvefen.util.AppUtils;
import com.syvefen.util.BusProvider;
import com.syvefen.util.Preferences;
import com.syvefen.util.ThemeUtils;

public class BaseFragment extends Fragment {
    /**
     * Assigned by subclasses from their layouts; setToolbarTitle tolerates null, but setupToolbar
     * needs it set.
     */
    protected Toolbar toolbar;

    protected boolean isNetworkAvailable() {
        return checkNetwork(true);
    }

    /**
     * Returns whether the device is connected; when it is not and showMessage is true, a long
     * toast reports the network error.
     */
    protected boolean checkNetwork(boolean showMessage) {
        final boolean connected = AppUtils.isNetworkAvailable(getActivity());
        if (!connected && showMessage) {
            showNetworkError();
        }
        return connected;
    }

    protected void showNetworkError() {
        final Activity activity = getActivity();
        if (activity != null) {
            // Going through runOnUiThread lets callers on background threads show the toast; a
            // detached fragment has no activity, so nothing is shown.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, activity.getString(R.string.error_network), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    protected boolean isFree() {
        // Compares two fixed literals, so it always returns true; isMock below likewise always
        // returns false.
        return "free".equals("free");
    }

    protected boolean isMock () {
        return "free".equals("mock");
    }

    protected void openUserFollowers(User user) {
        Intent intent = new Intent(getActivity(), UserListActivity.class);
        // The list screen receives the user serialised as JSON and mode 1; openUserFollowing
        // differs only in passing mode 2.
        intent.putExtra("user", new Gson().toJson(user));
        intent.putExtra("mode", 1);
        startActivity(intent);
    }

    protected void openUserFollowing(User user) {
        Intent intent = new Intent(getActivity(), UserListActivity.class);
        intent.putExtra("user", new Gson().toJson(user));
        intent.putExtra("mode", 2);
        startActivity(intent);
    }

    protected boolean isPortrait() {
        // Orientations other than portrait and landscape make both isPortrait and isLandscape
        // return false.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    protected boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected void setToolbarTitle(int resId) {
        if (toolbar != null) {
            toolbar.setTitle(resId);
        }
    }

    public void setupToolbar() {
        if (Preferences.isLightTheme(getActivity())) {
            // The drawable is wrapped and mutated before tinting, so the accent tint applies to
            // this instance rather than to state shared with other uses of the same resource.
            Drawable drawerIcon = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_drawer));
            DrawableCompat.setTint(drawerIcon.mutate(), ThemeUtils.getThemeAttrData(getActivity(), R.attr.colorAccent));
            toolbar.setNavigationIcon(drawerIcon);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_drawer);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusProvider.getBus().post(new OpenDrawerEvent());
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only action_search is consumed; any other item returns false and stays unhandled
                // here.
                boolean handled = false;
                if (item.getItemId() == R.id.action_search) {
                    startActivity(new Intent(getActivity(), SearchActivity.class));
                    handled = true;
                }
                return handled;
            }
        });
        // UserProfileFragment gets no feed menu, so it has no search item and the tint step below
        // finds nothing.
        if (!(this instanceof UserProfileFragment)) {
            toolbar.inflateMenu(R.menu.feed);
        }
        if (Preferences.isLightTheme(getActivity())) {
            int accentColor = ThemeUtils.getThemeAttrData(getActivity(), R.attr.colorAccent);
            MenuItem searchItem = toolbar.getMenu().findItem(R.id.action_search);
            // findItem returns null when the menu lacks the item, as on the profile screen, so
            // this check keeps the tint step from failing there.
            if (searchItem != null) {
                Drawable icon = DrawableCompat.wrap(searchItem.getIcon());
                DrawableCompat.setTint(icon.mutate(), accentColor);
                searchItem.setIcon(icon);
            }
        }
    }
}
