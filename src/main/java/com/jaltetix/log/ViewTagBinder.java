package com.jaltetix.log;

import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ViewTagBinder {
	// set each map value as the text
	// of the view tagged with its key
	public static void setTextByTags(View layout, HashMap map) {
		// Every value must be a CharSequence, and every view found with that tag must be a
		// TextView, or the casts throw. Tags with no matching view are skipped.
		for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
			TextView tv = (TextView)layout.findViewWithTag(entry.getKey());
			if (tv != null)
				tv.setText((CharSequence) entry.getValue());
		}
	}
}
