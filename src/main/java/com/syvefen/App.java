package com.syvefen;

import a.a.a.a.e;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is set up here, before any activity is created.
        e.a(this, new Crashlytics.Builder().a());
    }
}
