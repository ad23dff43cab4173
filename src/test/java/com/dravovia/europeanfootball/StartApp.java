package com.dravovia.europeanfootball;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: MainActivity launched as the launcher does, against the sample
 * data, its screen written to target/<screen>.png (-Dscreen=standing etc. opens that menu item).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	/**
	 * -Dscreen picks the menu item by its resource name action_<screen>. An unknown name resolves
	 * to id 0.
	 */
	@Test
	public void screenshot() throws Exception {
		MainActivity activity = start();
		String screen = System.getProperty("screen", "dashboard");
		if (!screen.equals("dashboard")) {
			menu(activity, activity.getResources().getIdentifier("action_" + screen, "id", activity.getPackageName()));
		}
		// Lets 2 s pass, so timed UI work such as the dashboard animations has run before the
		// capture.
		android.os.SystemClock.sleep(2000);
		finishDownloads();
		View root = activity.getWindow().getDecorView();
		// Captures the whole decor view. Real pixels need the NATIVE graphics mode set on the
		// class.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist.
		try (FileOutputStream out = new FileOutputStream("target/" + screen + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
