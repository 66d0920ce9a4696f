/*
 * Checks on each of the five channel screens that a tapped row starts detailView with that row's
 * link, that with no network the tap only toasts, and that a screen opened offline warns yet
 * loads. It also builds detailView directly to check the url it loads and where back leads.
 */
package com.example.youhuishe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Opening a deal, no network, and the detail page. */
public class DealTest extends AppTestBase {

	@Test
	public void tappingARowOpensItsDealPage() throws Exception {
		// One expected link per screen, in SCREENS order, each the first row's link.
		String[] links = { "http://go.item-link.example/go.php?id=1001",
				"http://go.redirect.example/go.php?id=2001",
				"http://go.redirect.example/go.php?id=3001",
				"http://go.redirect.example/go.php?id=4001",
				"http://go.redirect.example/go.php?id=5001" };
		for (int s = 0; s < SCREENS.length; s++) {
			Activity screen = open(SCREENS[s].asSubclass(Activity.class));
			row(list(screen), 0).performClick();
			Intent started = nextStarted();
			assertEquals(detailView.class.getName(), started.getComponent().getClassName());
			assertEquals(links[s], started.getStringExtra("url"));
		}
	}

	@Test
	public void withNoNetworkARowTapShowsAToastAndOpensNothing() throws Exception {
		for (Class<?> screen : SCREENS) {
			Activity activity = open(screen.asSubclass(Activity.class));
			// The network goes off only after the screen has loaded, so the check met is the one
			// on tapping.
			networkOff();
			// Clearing earlier toasts makes the latest one this tap's.
			ShadowToast.reset();
			row(list(activity), 0).performClick();
			assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
			assertNull(nextStarted());
		}
	}

	@Test
	public void screensWarnWhenThereIsNoNetworkAtStartAndStillLoad() throws Exception {
		networkOff();
		for (int s = 0; s < SCREENS.length; s++) {
			ShadowAlertDialog.reset();
			Activity activity = open(SCREENS[s].asSubclass(Activity.class));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// MainActivity shows no offline dialog, unlike the four other screens.
			if (SCREENS[s] == MainActivity.class) {
				assertNull(dialog);
				continue;
			}
			assertEquals("网络不可用", shadowOf(dialog).getTitle().toString());
			assertEquals("请检查您的网络！", shadowOf(dialog).getMessage().toString());
			// These screens have no header, so count minus the footer gives the five data rows of
			// page 1.
			assertEquals(5, list(activity).getAdapter().getCount() - 1);
		}
	}

	@Test
	public void detailPageLoadsItsUrlAndLeavesPlainly() {
		String url = "http://go.redirect.example/go.php?id=2001";
		ActivityController<detailView> page = Robolectric.buildActivity(detailView.class,
				new Intent().putExtra("url", url)).setup();
		WebView web = (WebView) page.get().findViewById(R.id.webView1);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		page.get().onBackPressed();
		// A page not opened from a push starts nothing on leaving.
		assertNull(nextStarted());
	}

	@Test
	public void detailPageFromAPushGoesToMainOnLeaving() {
		ActivityController<detailView> page = Robolectric.buildActivity(detailView.class,
				new Intent().putExtra("url", "http://go.item-link.example/go.php?id=7")
						.putExtra("type", "push")).setup();
		page.get().onBackPressed();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
