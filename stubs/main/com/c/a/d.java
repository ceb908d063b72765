// Stand-in for the old Facebook Android SDK's Facebook.DialogListener, under the name the app uses.
package com.c.a;

import android.os.Bundle;

/**
 * How a sign-in ends: a() cancelled, a(Bundle) signed in (access_token, expires_in), a(a_2) a
 * dialog error, a(h) an error the service gave.
 */
public interface d {
	void a();

	void a(Bundle values);

	void a(a_2 error);

	void a(h error);
}
