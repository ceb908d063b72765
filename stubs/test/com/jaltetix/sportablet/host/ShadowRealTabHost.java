// Stand-in (test scope): lets the platform's own TabHost and TabSpec run instead of Robolectric's
// shadows, which add tabs without showing their content, so a tab's intent starts its activity.
package com.jaltetix.sportablet.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
