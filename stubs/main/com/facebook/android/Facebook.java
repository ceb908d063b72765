// Stand-in for the old Facebook Android SDK's Facebook session (com.facebook.android.Facebook)
// and its DialogListener and ServiceListener; the Graph service it talks to is kept in memory here.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A session: setAccessToken and setAccessExpires set the access token and its expiry,
 * isSessionValid tells whether the session holds a token not yet expired, getAccessToken and
 * getAccessExpires read them. Signing in (authorize) needs no screen here: it gives a new token
 * that lasts 60 days and calls the listener back at once. A request as the service answers it:
 * "me/feed" with POST keeps the post with its parameters and answers {"id":...}; a missing,
 * unknown or expired token is refused with the service's OAuthException answer.
 */
public class Facebook {
	private static final long LIFETIME = 60L * 24 * 3600 * 1000;
	private static final Map<String, Long> issued = new HashMap<>();
	private static final List<Bundle> feed = new ArrayList<>();
	private static int lastId;

	private String token;
	private long expires;

	/**
	 * How a sign-in ends: onCancel cancelled, onComplete signed in (access_token, expires_in),
	 * onError a dialog error, onFacebookError an error the service gave.
	 */
	public interface DialogListener {
		void onCancel();

		void onComplete(Bundle values);

		void onError(DialogError e);

		void onFacebookError(FacebookError e);
	}

	/** How a token extension ends; no token is extended here, so none is told. */
	public interface ServiceListener {
	}

	/**
	 * The app id is ignored here, while the SDK's Facebook throws IllegalArgumentException when it
	 * is null.
	 */
	public Facebook(String appId) {
	}

	public void setAccessToken(String token) {
		this.token = token;
	}

	/** In milliseconds since 1970; 0 means it does not expire. */
	public void setAccessExpires(long expires) {
		this.expires = expires;
	}

	public boolean isSessionValid() {
		return token != null && (expires == 0 || System.currentTimeMillis() < expires);
	}

	/** The user signs in and grants the permissions. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		synchronized (Facebook.class) {
			token = "EAAB" + ++lastId;
			expires = System.currentTimeMillis() + LIFETIME;
			issued.put(token, expires);
		}
		Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("expires_in", String.valueOf(LIFETIME / 1000));
		listener.onComplete(values);
	}

	/** There is no sign-in screen to come back from. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** A token lasts its whole life here, so none is extended and the listener is not called. */
	public boolean extendAccessTokenIfNeeded(Context context, ServiceListener serviceListener) {
		return false;
	}

	public String getAccessToken() {
		return token;
	}

	public long getAccessExpires() {
		return expires;
	}

	/** A Graph API call, answered with the service's JSON. */
	public String request(String graphPath, Bundle parameters, String httpMethod) {
		synchronized (Facebook.class) {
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
		synchronized (Facebook.class) {
			return new ArrayList<>(feed);
		}
	}
}
