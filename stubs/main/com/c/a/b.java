// Stand-in for the old Facebook Android SDK's Facebook session (com.facebook.android.Facebook),
// under the names the app uses; the Graph service it talks to is kept in memory here.
package com.c.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A session: a(String) sets the access token, a(long) its expiry, a() tells whether the session
 * holds a token not yet expired, b() and c() read token and expiry. Signing in (the authorize call)
 * needs no screen here: it gives a new token that lasts 60 days and calls the listener back at
 * once. A request as the service answers it: "me/feed" with POST keeps the post with its
 * parameters and answers {"id":...}; a missing, unknown or expired token is refused with the
 * service's OAuthException answer.
 */
public class b {
	private static final long LIFETIME = 60L * 24 * 3600 * 1000;
	private static final Map<String, Long> issued = new HashMap<>();
	private static final List<Bundle> feed = new ArrayList<>();
	private static int lastId;

	private String token;
	private long expires;

	public b(String appId) {
	}

	/** setAccessToken */
	public void a(String token) {
		this.token = token;
	}

	/** setAccessExpires, in milliseconds since 1970; 0 means it does not expire. */
	public void a(long expires) {
		this.expires = expires;
	}

	/** isSessionValid */
	public boolean a() {
		return token != null && (expires == 0 || System.currentTimeMillis() < expires);
	}

	/** authorize: the user signs in and grants the permissions. */
	public void a(Activity activity, String[] permissions, d listener) {
		synchronized (b.class) {
			token = "EAAB" + ++lastId;
			expires = System.currentTimeMillis() + LIFETIME;
			issued.put(token, expires);
		}
		Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("expires_in", String.valueOf(LIFETIME / 1000));
		listener.a(values);
	}

	/** authorizeCallback: there is no sign-in screen to come back from. */
	public void a(int requestCode, int resultCode, Intent data) {
	}

	/** extendAccessTokenIfNeeded: a token lasts its whole life here, so none is extended. */
	public boolean a(Activity activity) {
		return false;
	}

	/** getAccessToken */
	public String b() {
		return token;
	}

	/** getAccessExpires */
	public long c() {
		return expires;
	}

	/** request: a Graph API call, answered with the service's JSON. */
	public String a(String graphPath, Bundle parameters, String httpMethod) {
		synchronized (b.class) {
			if (token == null)
				return error("An active access token must be used to query information about the current user.", 2500);
			Long until = issued.get(token);
			if (until == null || System.currentTimeMillis() >= until)
				return error("Error validating access token: Session has expired or the token is invalid.", 190);
			if (!"me/feed".equals(graphPath) || !"POST".equals(httpMethod))
				return "{\"error\":{\"message\":\"Unsupported request.\",\"type\":\"GraphMethodException\",\"code\":100}}";
			Bundle post = new Bundle(parameters);
			post.putString("id", "1000_" + ++lastId);
			feed.add(post);
			return "{\"id\":\"" + post.getString("id") + "\"}";
		}
	}

	private static String error(String message, int code) {
		return "{\"error\":{\"message\":\"" + message + "\",\"type\":\"OAuthException\",\"code\":" + code + "}}";
	}

	/** The posts made to the feed, oldest first, each with its parameters and its id. */
	public static List<Bundle> posts() {
		synchronized (b.class) {
			return new ArrayList<>(feed);
		}
	}
}
