package com.syvefen;

/**
 * Only one ad network is defined, so both the banner and interstitial slots resolve to AdMob.
 */
public class Config {

	public static final String CLIENT_ID = "YOUR_CLIENT_ID";
	public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	public static final String REDIRECT_URI = "imagine://authenticated";

	/** The REST base and the web base; a run or a test points them at this machine with system properties. */
	public static final String API_BASE = System.getProperty("syvefen.api.base", "https://api.instagram.com");
	public static final String WEB_BASE = System.getProperty("syvefen.web.base", "https://www.instagram.com");

	public enum AdNetwork {
		ADMOB
	}

	public static final AdNetwork BANNER_NETWORK = AdNetwork.ADMOB;
	public static final AdNetwork INTERSTITIAL_NETWORK = AdNetwork.ADMOB;


	public static final String[] ADMOB_TEST_DEVICES = new String[]{
			"B4905287E553B3E3B1A66CAA4CD04298",
			"2CE012FE26AA80127CEECBFC04EC901B",
			"7E06C0BB898FC4FEC134D4BD3E5BA33D",
	};

}
