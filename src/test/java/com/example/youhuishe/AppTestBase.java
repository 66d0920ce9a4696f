package com.example.youhuishe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.dealsstub.DealsServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the app under Robolectric against the deals stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** The channel screens, in the tab bar's order. */
	static final Class<?>[] SCREENS = { MiaoActivity.class, MainActivity.class,
			ShijiuActivity.class, ChaoActivity.class, YugaoActivity.class };

	@Before
	public void startServer() throws Exception {
		DealsServer.start();
	}

	/** Lets the main looper and its clock run until the condition holds, 10 s at most. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 100 rounds of 100 ms. The real sleep lets executor threads finish; idleFor then
		// runs what they posted and moves the looper clock on for delayed messages.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Checked once more after the loop, so a condition met in the last round still passes.
		assertTrue("condition not met in time", condition.call());
	}

	/** Opens a screen and waits for its first page of rows. */
	static <T extends Activity> T open(Class<T> screen) throws Exception {
		return open(screen, null);
	}

	/** Opens a screen with the intent that starts it and waits for its first page of rows. */
	static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
		final T activity = Robolectric.buildActivity(screen, intent).setup().get();
		waitFor(() -> list(activity).getAdapter() != null);
		return activity;
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/** The view of data row i, as the list would show it. */
	static View row(ListView list, int i) {
		// Header views come first in the adapter, so data row 0 sits after them; a null
		// convertView builds a fresh view.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Whether the view shows a fetched picture rather than a drawable of the app's. */
	static boolean showsPicture(ImageView view) {
		// Drawables from resources, such as loading and image_fail, record their id; a decoded
		// download has none, so an id of 0 or less marks a fetched picture.
		return view.getDrawable() instanceof BitmapDrawable
				&& shadowOf(view.getDrawable()).getCreatedFromResId() <= 0;
	}

	/** Scrolls the list so that its footer shows, and stops. */
	static void scrollToFooter(ListView list) {
		AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
		int total = list.getAdapter().getCount();
		// Reports every item as visible, the last one, the footer, included.
		listener.onScroll(list, 0, total, total);
		// The idle state is what a finished scroll reports.
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static void networkOff() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, Network.isNetworkAvailable gives false.
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	static Intent nextStarted() {
		// Each call takes the next started intent off the queue; null once none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
