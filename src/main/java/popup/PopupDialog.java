package popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * A panel that acts as a dialog: once shown, it can dim what is behind it.
 */
public class PopupDialog extends PopupPanel {

	public PopupDialog(Context context, View content, int widthDp, int heightDp) {
		super(context, content, widthDp, heightDp);
	}

	/**
	 * Sized by its content.
	 */
	public PopupDialog(Context context, View content) {
		// 0 dp passes through dpToPx as 0 px, and both sizes are then replaced by WRAP_CONTENT.
		this(context, content, 0, 0);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Dims the screen behind the shown dialog.
	 */
	public final void prepareWindow() {
		// Call only once the popup is shown. Only then does the root view carry the
		// WindowManager.LayoutParams that the cast below needs.
		View window = getContentView().getRootView();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
		params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// 0 leaves the background undimmed and 1 makes it fully dark.
		params.dimAmount = 0.5f;
		WindowManager manager = (WindowManager) getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
		// The flag and the amount take effect only when the updated params reach the window
		// manager.
		manager.updateViewLayout(window, params);
	}

	/**
	 * Keeps the focus on the content itself, so no field opens the keyboard before it is touched.
	 */
	public final void prepareContent() {
		View content = getContentView();
		content.setFocusableInTouchMode(true);
		content.requestFocus();
	}
}
