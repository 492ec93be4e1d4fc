/*
 * Builds the settings screen from a preferences XML and places the preference list inside its own
 * layout with a toolbar. onCreate wires the listeners. These open the about screen, reschedule or
 * cancel notification alarms, lock premium options behind a dialog that rejects the change, and
 * remove options that do not apply to the current feed mode, SDK level or theme. While resumed,
 * the fragment listens for shared-preference changes, recreating the activity on a theme change
 * and reapplying the navigation bar color. The navigation icon click and the status bar setting
 * are passed on as bus events.
 */
package com.syvefen.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syvefen.activity.AboutActivity;
import com.syvefen.event.SetStatusBarTransparencyEvent;
import com.syvefen.event.OpenDrawerEvent;
import com.syvefen.free.R;
import com.syvefen.ui.dialog.PremiumInfoDialog;
import com.syvefen.notification.NotificationScheduler;
import com.syvefen.util.BusProvider;
import com.syvefen.util.Preferences;
import com.syvefen.util.ThemeUtils;

/**
 * Registered as a shared-preference listener only between onResume and onPause.
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The XML must be inflated before any findPreference call, and each lookup below expects
        // its key to exist in it.
        addPreferencesFromResource(R.xml.settings);

        Preference aboutPreference = findPreference(getString(R.string.pref_about_key));
        // The title is the "about" string, a space, then the app name.
        aboutPreference.setTitle(getString(R.string.about) + " " + getString(R.string.app_name));
        aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), AboutActivity.class));
                return false;
            }
        });

        // The full-width cards option is offered only when the single-column feed setting is on;
        // otherwise it is removed from the feed category.
        if (!Preferences.isSingleColumnFeed(getActivity())) {
            PreferenceCategory feedCategory = (PreferenceCategory) findPreference(getString(R.string.pref_feed_key));
            feedCategory.removePreference(findPreference(getString(R.string.pref_full_width_cards_key)));
        }

        // In the free build the theme title gets a " (Premium)" suffix. The listener shows the
        // premium dialog and returns false, so the new value is not stored.
        if (isFreeVersion()) {
            Preference themePreference = findPreference(getString(R.string.pref_theme_key));
            themePreference.setTitle(themePreference.getTitle() + " (Premium)");
            themePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    PremiumInfoDialog.newInstanceWithFeature(getString(R.string.premium_feature_theme)).show(getActivity().getFragmentManager(), "premium_info");
                    return false;
                }
            });
        }

        findPreference(getString(R.string.pref_notification_interval_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Resets the alarm and returns true so the new interval is stored.
                NotificationScheduler.resetAlarm(getActivity());
                return true;
            }
        });
        findPreference(getString(R.string.pref_notifications_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The cast expects the notifications preference to hold a Boolean. Enabling sends
                // the start broadcast; disabling cancels the alarm.
                if ((Boolean) newValue) {
                    NotificationScheduler.sendServiceStartBroadcast(getActivity());

                    PackageManager pm = preference.getContext().getPackageManager();

                    // Only offers to silence the official app's notifications when it is installed
                    try {
                        // packageInfo is final so the dialog's click listener can pass its
                        // applicationInfo on. When the package is absent, the ignored
                        // NameNotFoundException means no dialog is shown.
                        final PackageInfo packageInfo = pm.getPackageInfo("com.instagram.android", PackageManager.GET_ACTIVITIES);

                        new AlertDialog.Builder(preference.getContext())
                                .setTitle(R.string.disable_instagram_notifications)
                                .setMessage(R.string.disable_notifications_message)
                                .setNegativeButton(R.string.dont_disable_notifications, null)
                                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openNotificationSettings(packageInfo.applicationInfo);
                                    }
                                })
                                .show();
                    }
                    catch (PackageManager.NameNotFoundException ignored) {}
                } else {
                    NotificationScheduler.cancelAlarm(getActivity());
                }

                return true;
            }
        });

        // Kept only on Lollipop and later with a non-dark theme, where the free build locks it
        // like the theme option; otherwise it is removed from the appearance category.
        Preference navBarColorPreference = findPreference(getString(R.string.pref_colored_navigation_bar_key));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !Preferences.isDarkTheme(getActivity())) {
            if (isFreeVersion()) {
                navBarColorPreference.setTitle(navBarColorPreference.getTitle() + " (Premium)");
                navBarColorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        PremiumInfoDialog.newInstanceWithFeature(getString(R.string.premium_feature_colored_navigation_bar)).show(getActivity().getFragmentManager(), "premium_info");
                        return false;
                    }
                });
            }
        } else {
            PreferenceCategory appearance = (PreferenceCategory) findPreference(getString(R.string.pref_appearance_key));
            appearance.removePreference(navBarColorPreference);
        }
    }

    /**
     * On Lollipop and later, targets the system settings' per-app notification screen by explicit
     * class name, passing the package name and uid as extras. Earlier versions open the app
     * details screen with a "package:" URI built from the package name.
     */
    final void openNotificationSettings(ApplicationInfo info) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = new Intent();
            intent.setClassName("com.android.settings", "com.android.settings.Settings$AppNotificationSettingsActivity");
            intent.putExtra("app_package", info.packageName);
            intent.putExtra("app_uid", info.uid);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + info.packageName));
        }
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list view from the parent is moved into this layout's container and given the window
        // background color so it is drawn opaque.
        View preferences = super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_settings, container, false);
        FrameLayout fragmentContainer = (FrameLayout) root.findViewById(R.id.fragment_container);

        if (preferences != null) {
            preferences.setBackgroundColor(ThemeUtils.getThemeAttrData(container.getContext(), android.R.attr.windowBackground));
            fragmentContainer.addView(preferences);
        }

        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        // The drawable is wrapped for tinting and mutated before the tint, so the accent tint on
        // light themes does not change other users of the same drawable.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_drawer));

        if (Preferences.isLightTheme(getActivity())) {
            DrawableCompat.setTint(drawable.mutate(), ThemeUtils.getThemeAttrData(getActivity(), R.attr.colorAccent));
        }

        toolbar.setNavigationIcon(drawable);
        toolbar.setTitle(R.string.settings);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment does not open the drawer itself; the click is passed on as an
                // OpenDrawerEvent.
                BusProvider.getBus().post(new OpenDrawerEvent());
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks, on every resume, for a non-transparent status bar.
        BusProvider.getBus().post(new SetStatusBarTransparencyEvent(false));
        // Paired with the unregister in onPause so changes are handled only while this screen is
        // resumed.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A theme change recreates the activity so the new theme is applied; a navigation bar
        // color change is applied in place.
        if (key.equals(getString(R.string.pref_theme_key))) {
            getActivity().recreate();
        } else if (key.equals(getString(R.string.pref_colored_navigation_bar_key))) {
            ThemeUtils.applyDefaultNavigationBarColor(getActivity());
        }
    }

    // Build flavour check; premium preferences are locked in the free build
    private boolean isFreeVersion() {
        // Compares two equal literals, so it returns true and every premium lock in onCreate
        // applies.
        return "free".equals("free");
    }
}
