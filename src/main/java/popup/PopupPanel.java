package popup;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A window over the screen holding the given content, sized in dp. It takes focus, so the
 * content's fields take input and Back closes it.
 */
public class PopupPanel extends PopupWindow {

	public PopupPanel(Context context, View content, int widthDp, int heightDp) {
		// Both sizes are converted from dp, and true makes the window focusable.
		super(content, dpToPx(context, widthDp), dpToPx(context, heightDp), true);
	}

	public static int dpToPx(Context context, int dp) {
		// Rounded to the nearest pixel. For example, 10 dp at density 1.5 gives 15 px, and 3 dp
		// gives 4.5, which rounds to 5.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
