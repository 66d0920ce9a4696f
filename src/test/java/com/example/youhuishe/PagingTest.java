/*
 * Exercises paging on each channel screen by faking a scroll to the footer and reading the
 * screen's private paging fields by reflection. extra counts header views plus the footer, so
 * counts compare only data rows: page 1 brings 5 rows, page 2 two more, page 3 none.
 */
package com.example.youhuishe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Paging on every channel screen. */
public class PagingTest extends AppTestBase {

	@Test
	public void footerLoadsPage2ThenAnEmptyPageEndsPaging() throws Exception {
		for (Class<?> screen : SCREENS) {
			Activity activity = open(screen.asSubclass(Activity.class));
			final ListView list = list(activity);
			final View footer = activity.findViewById(R.id.list_footview);
			// MainActivity has one header, so extra is 2 there and 1 elsewhere.
			int extra = list.getHeaderViewsCount() + 1;
			scrollToFooter(list);
			waitFor(() -> list.getAdapter().getCount() == 7 + extra);
			// a layout while page 2 comes in, as a scroll or an arriving picture makes
			list.requestLayout();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Loading must be over before the footer is judged, so a layout mid-load can't decide
			// the result.
			waitFor(() -> !loading(activity));
			// The footer must still show after page 2, since paging has not ended yet.
			assertEquals(View.VISIBLE, footer.getVisibility());
			// page 3 is empty
			scrollToFooter(list);
			// An empty page hides the footer and adds nothing, leaving 7 data rows.
			waitFor(() -> footer.getVisibility() == View.GONE && !loading(activity));
			assertEquals(7 + extra, list.getAdapter().getCount());
		}
	}

	@Test
	public void aPageWhoseFetchFailsIsAskedForAgain() throws Exception {
		for (Class<?> screen : SCREENS) {
			Activity activity = open(screen.asSubclass(Activity.class));
			final ListView list = list(activity);
			int extra = list.getHeaderViewsCount() + 1;
			String url = ReflectionHelpers.getField(activity, "url");
			// the server can't be reached while page 2 is asked for
			ReflectionHelpers.setField(activity, "url", url.replace("://", "://unreachable."));
			scrollToFooter(list);
			// The failed fetch must clear startRequest, or the next scroll would not ask again.
			waitFor(() -> !loading(activity));
			// Still 5 data rows: the failure added nothing.
			assertEquals(5 + extra, list.getAdapter().getCount());
			ReflectionHelpers.setField(activity, "url", url);
			scrollToFooter(list);
			// With the real url back, the same page is asked for again and brings its 2 rows.
			waitFor(() -> list.getAdapter().getCount() == 7 + extra);
		}
	}

	/** Whether a page is still on its way. */
	private static boolean loading(Activity activity) {
		// The field is read as a Boolean and unboxed; it is true while a request is out.
		return ReflectionHelpers.getField(activity, "startRequest");
	}

	@Test
	public void pagingEndsOncePage10HasLoaded() throws Exception {
		for (Class<?> screen : SCREENS) {
			Activity activity = open(screen.asSubclass(Activity.class));
			final View footer = activity.findViewById(R.id.list_footview);
			// curPage 10 plus a hand-sent LOADED message stand for page 10 arriving without
			// fetching it.
			ReflectionHelpers.setField(activity, "curPage", 10);
			Handler handler = ReflectionHelpers.getField(activity, "handler");
			// page 10 has loaded
			handler.sendEmptyMessage((int) ReflectionHelpers.getField(activity, "LOADED"));
			waitFor(() -> footer.getVisibility() == View.GONE);
			// Handling LOADED moves curPage on to 11 and sets end, which hides the footer.
			assertEquals(11, (int) ReflectionHelpers.getField(activity, "curPage"));
			assertEquals(Boolean.TRUE, ReflectionHelpers.getField(activity, "end"));
		}
	}
}
