// Stand-in for Google Play services ads (not served / needs the Play services app): the listener
// told when an AdView or InterstitialAd has loaded.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
