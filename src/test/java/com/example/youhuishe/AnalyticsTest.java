/*
 * Starts, resumes and pauses each channel screen in turn, and waits until the analytics SDK's
 * warning about an empty app key shows up on standard error.
 */
package com.example.youhuishe;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Every screen's onResume and onPause reach the Umeng SDK, which has no app key. */
public class AnalyticsTest extends AppTestBase {

	@Test
	public void screensReportToUmengWhichDeclinesForWantOfAnAppKey() throws Exception {
		PrintStream err = System.err;
		for (Class<?> screen : SCREENS) {
			final ByteArrayOutputStream seen = new ByteArrayOutputStream();
			// A fresh buffer per screen keeps an earlier screen's message from satisfying this
			// one's wait.
			System.setErr(new PrintStream(seen, true));
			try {
				Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().pause();
				waitFor(() -> seen.toString().contains("Appkey is null or empty"));
			} finally {
				// Standard error is put back even when the wait fails, so later tests print
				// normally.
				System.setErr(err);
			}
		}
	}
}
