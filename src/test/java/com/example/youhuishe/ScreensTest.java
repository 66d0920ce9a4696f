/*
 * Opens each channel screen and checks its title, the texts the adapter puts in rows, the status
 * colour, the tab bar, MainActivity's carousel switch, and RemoteImageHelper's placeholder,
 * failure and cache handling. Rows come from the adapter's getView, as the list would build them,
 * and a picture counts as shown once showsPicture finds a fetched bitmap rather than an app
 * drawable.
 */
package com.example.youhuishe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The channel screens, their rows and the tab bar. */
public class ScreensTest extends AppTestBase {
	/**
	 * Base of the row picture urls; cached() adds a name and the size suffix.
	 */
	private static final String PIC = "http://img.deals-pic.example/bao/";

	@Test
	public void launcherOpensChannel2WithCarouselAndRows() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.example.youhuishe");
		// The launcher opens MainActivity, the second channel.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = open(MainActivity.class, launch);
		ListView list = list(main);
		assertEquals("优惠社", text(main.getWindow().getDecorView(), R.id.textView1));
		// The one header is the carousel.
		assertEquals(1, list.getHeaderViewsCount());
		// One header and one footer, so count minus 2 is the 5 data rows.
		assertEquals(5, list.getAdapter().getCount() - 2);
		View row = row(list, 0);
		assertEquals("纯棉加厚毛巾家用成人洗脸柔软吸水不掉毛比浴巾好...", text(row, R.id.title));
		assertEquals("9.9包邮/3.3折", text(row, R.id.now_price));
		assertEquals("￥29.8", text(row, R.id.origin_price));
		assertEquals("销量:114", text(row, R.id.deal_num));
		assertEquals("火热抢购中", text(row, R.id.status));
		// a title of exactly 23 characters stays whole, a shorter one too
		assertEquals("USB迷你小风扇办公室桌面静音便携充电宿舍床上", text(row(list, 2), R.id.title));
		// A title shorter than the limit also stays whole.
		assertEquals("硅胶防滑手机壳", text(row(list, 1), R.id.title));
		final ImageView pic = (ImageView) row.findViewById(R.id.pic);
		// The row's picture arrives after the row is built, so it is awaited.
		waitFor(() -> showsPicture(pic));
	}

	@Test
	public void carouselHeaderShowsOnlyWhenTheSwitchAnswers1() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class)
				.create();
		final MainActivity main = screen.get();
		// the switch has answered something else; the list has not arrived yet
		ReflectionHelpers.setField(main, "xlunbo", "0");
		screen.start().resume().visible();
		waitFor(() -> list(main).getAdapter() != null);
		// Without the carousel the list has no header views.
		assertEquals(0, list(main).getHeaderViewsCount());
	}

	@Test
	public void miaoScreenShowsHeaderAndEndedStatusInRed() throws Exception {
		MiaoActivity miao = open(MiaoActivity.class);
		assertEquals("折扣屋--1元秒杀", text(miao.getWindow().getDecorView(), R.id.textView1));
		ListView list = list(miao);
		// This screen labels sales as monthly.
		assertEquals("月销量:107", text(row(list, 0), R.id.deal_num));
		TextView ended = (TextView) row(list, 1).findViewById(R.id.status);
		assertEquals("活动已结束...", ended.getText().toString());
		// The ended status is red, 0xFFFF0000 as ARGB.
		assertEquals(0xFFFF0000, ended.getCurrentTextColor());
		// a recycled row that showed the ended deal turns black again
		View recycled = list.getAdapter().getView(1, null, list);
		// Passing the ended row's view as convertView checks that the adapter resets colour as
		// well as text when reusing it.
		TextView status = (TextView) list.getAdapter().getView(0, recycled, list).findViewById(R.id.status);
		assertEquals("火热抢购中", status.getText().toString());
		// A live status is black, 0xFF000000.
		assertEquals(0xFF000000, status.getCurrentTextColor());
	}

	@Test
	public void shijiuScreenShowsItsHeaderAndRows() throws Exception {
		ShijiuActivity shijiu = open(ShijiuActivity.class);
		assertEquals("全场19.9包邮!", text(shijiu.getWindow().getDecorView(), R.id.textView1));
		View row = row(list(shijiu), 0);
		assertEquals("销量:121", text(row, R.id.deal_num));
		// Price reads as the now price with its discount.
		assertEquals("19.9包邮/4折", text(row, R.id.now_price));
		// a status that the data gives as a number
		assertEquals("88", text(row(list(shijiu), 3), R.id.status));
	}

	@Test
	public void chaoScreenShowsItsHeaderAndRows() throws Exception {
		ChaoActivity chao = open(ChaoActivity.class);
		assertEquals("超值折扣", text(chao.getWindow().getDecorView(), R.id.textView1));
		// This screen's sales label has no "monthly" prefix.
		assertEquals("销量:128", text(row(list(chao), 0), R.id.deal_num));
	}

	@Test
	public void yugaoScreenShowsItsHeaderAndMonthlySales() throws Exception {
		YugaoActivity yugao = open(YugaoActivity.class);
		assertEquals("优惠社--明日预告!", text(yugao.getWindow().getDecorView(), R.id.textView1));
		// Like the first screen, this one labels sales as monthly.
		assertEquals("月销量:135", text(row(list(yugao), 0), R.id.deal_num));
	}

	@Test
	public void tabBarOpensEachChannelAndHighlightsItsOwn() throws Exception {
		int[] buttons = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5 };
		int[] selected = { R.drawable.miao_xuanze, R.drawable.jiu_xuanze,
				R.drawable.shijiu_xuanze, R.drawable.chao_xuanze, R.drawable.yugao_xuanze };
		for (int s = 0; s < SCREENS.length; s++) {
			Activity screen = Robolectric.buildActivity(SCREENS[s].asSubclass(Activity.class))
					.setup().get();
			for (int b = 0; b < buttons.length; b++) {
				Button button = (Button) screen.findViewById(buttons[b]);
				// A screen's own tab has no click listener and shows its selected drawable; every
				// other tab starts its screen.
				if (b == s) {
					assertFalse(button.hasOnClickListeners());
					assertEquals(selected[s], shadowOf(button.getBackground())
							.getCreatedFromResId());
				} else {
					button.performClick();
					Intent started = shadowOf(screen).getNextStartedActivity();
					assertEquals(SCREENS[b].getName(), started.getComponent().getClassName());
				}
			}
			// Each click started one activity and nothing more is left queued.
			assertNull(shadowOf(screen).getNextStartedActivity());
		}
	}

	@Test
	public void rowPicturesShowAPlaceholderThenTheirOwnPictureFromTheCache() throws Exception {
		final RemoteImageHelper helper = new RemoteImageHelper();
		final ImageView recycled = new ImageView(RuntimeEnvironment.getApplication());
		helper.loadImage(recycled, PIC + "201.jpg_100x100.jpg", true);
		// The loading drawable shows at once, before any fetch has run.
		assertEquals(R.drawable.loading, shadowOf(recycled.getDrawable()).getCreatedFromResId());
		// the view is reused for another row before the first picture arrives
		helper.loadImage(recycled, PIC + "202.jpg_100x100.jpg", true);
		// once a picture has arrived, a new view of it shows it at once, from the cache
		waitFor(() -> showsPicture(recycled) && cached(helper, "201") != null);
		// Gives the second download's main-thread post time to land too before the view is read.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap shown = ((BitmapDrawable) recycled.getDrawable()).getBitmap();
		// The view shows 202, the last url asked of it, even though 201 was fetched as well; the
		// tag check drops the stale one.
		assertSame(cached(helper, "202"), shown);
		assertNotSame(cached(helper, "201"), shown);
	}

	@Test
	public void rowPictureThatCantBeFetchedShowsImageFail() throws Exception {
		final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		new RemoteImageHelper().loadImage(view, PIC + "none.png", true);
		// A url with no picture ends on image_fail rather than staying on loading.
		waitFor(() -> shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.image_fail);
	}

	/**
	 * A fresh view shows a bitmap before loadImage returns only on a cache hit; a miss shows
	 * loading, so null is returned, and also starts a download that fills the cache later.
	 */
	private static Bitmap cached(RemoteImageHelper helper, String pic) {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		helper.loadImage(view, PIC + pic + ".jpg_100x100.jpg", true);
		return showsPicture(view) ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}
}
