/*
 * Resolves the launcher intent to its activity class and builds that activity, then waits until
 * the first data row's picture and, where there is a carousel, its first slide are fetched
 * pictures. It then prints the header title and one line per data row, and draws the whole decor
 * view into an ARGB bitmap saved as a PNG.
 */
package com.example.youhuishe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher would, against the deals stand-in, prints what the first screen
 * shows and saves it as target/launch.png. Run with: mvn -q test -Dtest=Launch
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.example.youhuishe");
		// Class.forName on the launcher component makes the run follow whatever activity the
		// manifest names, not a fixed class.
		final Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
				launch).setup().get();
		final ListView list = list(activity);
		// Children after the header views are data rows, so index getHeaderViewsCount is the first
		// one.
		waitFor(() -> list.getAdapter() != null && showsPicture((ImageView) list
				.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.pic)));
		// the carousel's first slide comes with its timer, 5 s on
		final ImageSwitcher carousel = (ImageSwitcher) activity.findViewById(R.id.imgSwitcher);
		if (carousel != null) {
			waitFor(() -> showsPicture((ImageView) carousel.getCurrentView()));
		}
		View screen = activity.getWindow().getDecorView();
		System.out.println("header: " + text(screen, R.id.textView1));
		System.out.println("carousel: " + (list.getHeaderViewsCount() > 0 ? "shown" : "none"));
		// Count minus headers minus the footer leaves data rows: 7 items with one header give 5
		// rows.
		for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount() - 1; i++) {
			View row = row(list, i);
			System.out.println(text(row, R.id.title) + " | " + text(row, R.id.now_price) + " | "
					+ text(row, R.id.origin_price) + " | " + text(row, R.id.deal_num) + " | "
					+ text(row, R.id.status));
		}
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so target must already exist there or the
		// stream fails to open.
		OutputStream out = new FileOutputStream("target/launch.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: target/launch.png");
	}
}
