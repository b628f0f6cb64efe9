/*
 * Asserts nothing. It starts the launcher at the Lahore fix, prints the texts of the window and of
 * every showing dialog to standard output, and draws the window into a PNG under target.
 */
package pk.talvarex;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import pk.talvarex.testing.AppTestRunner;
import pk.talvarex.testing.Device;

/** The start command (README): launches the launcher activity in Robolectric, prints its texts, saves a screenshot. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Device.setUp(Device.LAHORE_LAT, Device.LAHORE_LNG);
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Three seconds of settling lets start-up work posted to the main looper run before any
		// text is read.
		Device.settle(3000);
		View root = activity.getWindow().getDecorView();
		for (String text : Device.texts(root)) System.out.println(text);
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing()) for (String text : Device.texts(dialog.getWindow().getDecorView())) System.out.println("[dialog] " + text);
		// A decor view that was never laid out has zero width, and Bitmap.createBitmap rejects a
		// zero size, so the view is first measured and laid out at an exact 480 by 800.
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
