package com.jaltetix.sportablet.upload;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Where the web services are reached. Every service URL the app uses (sign-in, token exchange,
 * upload, OAuth start page, result link) goes through map. The preference "serviceBaseUrl", read
 * by load when the app starts, is empty by default and the real hosts are used; set to a base URL
 * such as http://127.0.0.1:8080, https://host/path becomes base/host/path, so one server on this
 * machine can answer for all the hosts.
 */
public final class ServiceUrls {

	/** The redirect the OAuth activities ask for and their web view clients wait for. */
	public static final String OAUTH_REDIRECT = "http://oauth-callback.example/";

	private static String base = "";

	public static void load(Context context) {
		base = PreferenceManager.getDefaultSharedPreferences(context).getString("serviceBaseUrl", "").trim();
		if (base.endsWith("/"))
			base = base.substring(0, base.length() - 1);
	}

	public static String map(String url) {
		if (base.isEmpty())
			return url;
		return base + "/" + url.substring(url.indexOf("://") + 3);
	}
}
