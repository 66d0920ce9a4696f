/*
 * Drives MainActivity's header carousel with synthetic touches on its ImageSwitcher and reads the
 * screen's imageIndex and the detail intent a tap starts. watch must run before touch or tap: it
 * waits until all four slide links have arrived and takes the switcher from the header row.
 * imageIndex is not wrapped; the tests expect the slide shown to be imageIndex modulo four, so -1
 * is the fourth slide and -2 the third.
 */
package com.example.youhuishe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The carousel in MainActivity's header. */
public class CarouselTest extends AppTestBase {
	private MainActivity main;
	private ImageSwitcher switcher;

	private void openCarousel() throws Exception {
		watch(open(MainActivity.class));
	}

	private void watch(MainActivity screen) throws Exception {
		main = screen;
		waitFor(() -> main.lunboUrls[3] != null);
		// Adapter position 0 is the carousel header, the one header view MainActivity's list has.
		switcher = (ImageSwitcher) list(main).getAdapter().getView(0, null, list(main))
				.findViewById(R.id.imgSwitcher);
	}

	/** A touch from fromX to toX on the switcher: a tap when they are equal, else a fling. */
	private void touch(float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Down, move and up share one downTime; a move at the midpoint makes differing fromX and
		// toX a horizontal fling, while equal values stay a tap.
		switcher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		switcher.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE,
				(fromX + toX) / 2, 50, 0));
		switcher.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	private String tap() {
		touch(100, 100);
		Intent started = nextStarted();
		// No started activity means the slide links nowhere.
		if (started == null) {
			return null;
		}
		assertEquals(detailView.class.getName(), started.getComponent().getClassName());
		return started.getStringExtra("url");
	}

	/** Taps a tab of the screen and opens the screen that the tap starts. */
	private static <T extends Activity> T tapTab(Activity screen, int button, Class<T> opened)
			throws Exception {
		screen.findViewById(button).performClick();
		// A tab starts its screen through an intent, so the test builds that screen itself from
		// the same intent.
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(opened.getName(), started.getComponent().getClassName());
		return open(opened, started);
	}

	@Test
	public void aSecondScreenReachedThroughTheTabsTurnsItsSlidesEveryFiveSeconds() throws Exception {
		MainActivity first = open(MainActivity.class);
		MiaoActivity miao = tapTab(first, R.id.button1, MiaoActivity.class);
		MainActivity second = tapTab(miao, R.id.button2, MainActivity.class);
		watch(second);
		// Index 1 with no touch at all means the slide timer turned the carousel once by itself.
		waitFor(() -> main.imageIndex == 1);
		assertTrue(switcher.getInAnimation() instanceof Rotate3D);
		assertTrue(switcher.getOutAnimation() instanceof Rotate3D);
		waitFor(() -> showsPicture((ImageView) switcher.getCurrentView()));
	}

	@Test
	public void closingTheScreenEndsItsSlideTimer() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		// The timer task is awaited first, so there is a task whose status can be checked after
		// closing.
		waitFor(() -> screen.get().dTask != null);
		screen.pause().stop().destroy();
		waitFor(() -> screen.get().dTask.getStatus() == AsyncTask.Status.FINISHED);
	}

	@Test
	public void flingsStepBothWaysAndATapOpensTheSlide() throws Exception {
		openCarousel();
		// Right to left steps forward one slide, from 0 to 1.
		touch(300, 100);
		assertEquals(1, main.imageIndex);
		assertEquals("http://www.deals-app.example/zhuanti/2.html", tap());
		// Two steps back from 1 pass 0 and go below it.
		touch(100, 300);
		touch(100, 300);
		// one step back from slide 0 shows slide 3
		assertEquals(-1, main.imageIndex);
		assertEquals("http://www.deals-app.example/zhuanti/4.html", tap());
	}

	@Test
	public void placeholderSlideOpensNothingFromEitherSide() throws Exception {
		openCarousel();
		touch(300, 100);
		touch(300, 100);
		assertEquals(2, main.imageIndex);
		// The third slide has no link, so a tap starts nothing.
		assertNull(tap());
		for (int i = 0; i < 4; i++) {
			// Four back steps from 2 reach -2, the same placeholder slide reached from the
			// negative side.
			touch(100, 300);
		}
		assertEquals(-2, main.imageIndex);
		assertNull(tap());
	}
}
