package com.jaltetix.sportablet;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.jaltetix.sportablet.ui.SportabletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its launcher does, on a landscape tablet screen, and writes what shows to
 * target/screens/start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		shoot(Robolectric.buildActivity(SportabletActivity.class).setup().get(), "start");
	}

	/** Draws the activity's window, and the latest dialog or popup window on top of it when one shows. */
	public static void shoot(Activity activity, String name) throws Exception {
		// Runs pending main-looper work first, so layout and any dialog that setup posted have
		// happened. Otherwise the decor view can still be 0 by 0, and createBitmap throws on a
		// zero size.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		PopupWindow popup = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
		// A showing dialog wins over a showing popup. Only the latest of each is checked, so an
		// older window still on screen is not drawn.
		View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
				: popup != null && popup.isShowing() ? popup.getContentView().getRootView() : null;
		if (top != null) {
			canvas.drawARGB(0x99, 0, 0, 0);
			// Centres the top window by half the size difference; a 600 px wide dialog on a 1280
			// px screen starts at x 340.
			canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		File dir = new File("target/screens");
		// mkdirs returns false when the folder already exists, so its result is ignored.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// PNG is lossless, so the quality 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
