/*
 * Callback that receives an activity's result code and returned intent.
 */
package com.jaltetix.log;

import android.content.Intent;

public interface ActivityResultListener {
	public void onActivityResult(int resultCode, Intent data);
}
