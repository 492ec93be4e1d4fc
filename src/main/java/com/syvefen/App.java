/*
 * Starts the Fabric kit with a Crashlytics instance as soon as the application process is created.
 */
package com.syvefen;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics.Builder().build());
    }
}
