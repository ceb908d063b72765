// Stand-in (test scope) for the platform's LocalActivityManager, which Robolectric cannot run: it
// starts the embedded activity through Robolectric and hands its window to the TabHost, and passes
// on the host's lifecycle to it.
package com.jaltetix.sportablet.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	private ActivityController<? extends Activity> current;
	private boolean resumed;

	@Implementation
	protected void dispatchCreate(Bundle state) {
	}

	/**
	 * The id is ignored: each call builds a new activity and replaces the current one, where the
	 * platform keeps one activity per id.
	 */
	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		current = Robolectric.buildActivity(type, intent).create();
		if (resumed) {
			current.start().resume();
		}
		return current.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : current.get();
	}

	@Implementation
	protected void dispatchResume() {
		resumed = true;
		if (current != null) {
			current.start().resume();
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		resumed = false;
		if (current != null) {
			current.pause();
		}
	}

	@Implementation
	protected void dispatchStop() {
		if (current != null) {
			current.stop();
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		if (current != null) {
			current.destroy();
			current = null;
		}
	}

	/**
	 * The platform returns the embedded activities' saved states; this returns an empty Bundle.
	 */
	@Implementation
	protected Bundle saveInstanceState() {
		return new Bundle();
	}
}
