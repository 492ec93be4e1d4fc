package com.syvefen;

/**
 * Ad settings. Both banner and interstitial use the only provider defined in AdProvider.
 */
public class AdConfig {
    // Ad providers for banner and interstitial ads.
    public static final AdProvider bannerAdProvider = AdProvider.ADMOB;
    public static final AdProvider interstitialAdProvider = AdProvider.ADMOB;

    // Test device ids.
    public static final String[] testDeviceIds = {
            "B4905287E553B3E3B1A66CAA4CD04298",
            "2CE012FE26AA80127CEECBFC04EC901B",
            "7E06C0BB898FC4FEC134D4BD3E5BA33D",
    };
}
