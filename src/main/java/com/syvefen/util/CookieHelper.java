/*
 * Reduces the WebView cookie string for a URL to items containing sessionid or csrftoken: "a=1;
 * sessionid=x; csrftoken=y" becomes "sessionid=x;csrftoken=y;", and no cookies gives "".
 */
package com.syvefen.util;

import android.webkit.CookieManager;

public class CookieHelper {

	public static String getSessionCookies(final String url) {
		StringBuilder buffer = new StringBuilder();

		CookieManager cookieManager = CookieManager.getInstance();
		String cookie = cookieManager.getCookie(url);

		if (cookie != null) {
			String[] items = cookie.split(";");
			for (String item : items) {
				if (item.contains("sessionid")) {
					buffer.append(item.trim()).append(";");
				} else if (item.contains("csrftoken")) {
					buffer.append(item.trim()).append(";");
				}
			}
		}

		return buffer.toString();
	}

}
