/*
 * Sends push broadcasts through the application with the category and extras the receiver reads,
 * runs the main looper so the receiver handles them, and returns the next activity started. Only
 * an opened notification whose JSON extra names a known pushtype is expected to start anything.
 */
package com.example.youhuishe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** MyReceiver and JPush's broadcasts. */
public class PushTest extends AppTestBase {

	private static Intent push(String action, String extra) {
		// Notification and registration ids are always set, so each action finds the extras it
		// might read.
		Intent intent = new Intent(action).addCategory("com.example.youhuishe")
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7)
				.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg")
				.putExtra("cn.jpush.android.EXTRA", extra);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Broadcasts are delivered on the main looper, so without idle nothing would have started
		// yet.
		shadowOf(Looper.getMainLooper()).idle();
		return nextStarted();
	}

	private static Intent opened(String extra) {
		return push(JPushInterface.ACTION_NOTIFICATION_OPENED, extra);
	}

	@Test
	public void openedPushOpensTheScreenOfItsType() {
		// Types follow SCREENS order, so type i is expected to open screen i.
		String[] types = { "miao", "main", "shijiu", "chao", "yugao" };
		for (int i = 0; i < types.length; i++) {
			Intent started = opened("{\"pushtype\":\"" + types[i] + "\"}");
			assertEquals(SCREENS[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void openedGoodsPushOpensTheDealMarkedAsPush() {
		// A goods push builds the deal link from num_iid and marks the intent as a push, so
		// leaving that page goes to MainActivity.
		Intent started = opened("{\"pushtype\":\"goods\",\"num_iid\":\"2003\"}");
		assertEquals(detailView.class.getName(), started.getComponent().getClassName());
		assertEquals("http://go.item-link.example/go.php?id=2003", started.getStringExtra("url"));
		assertEquals("push", started.getStringExtra("type"));
	}

	@Test
	public void unknownOrMalformedPushOpensNothing() {
		assertNull(opened("{\"pushtype\":\"other\"}"));
		// Cut-off JSON and a missing extra must start nothing rather than fail.
		assertNull(opened("{\"pushtype\":"));
		assertNull(opened(null));
	}

	@Test
	public void otherJPushBroadcastsOpenNothing() {
		assertNull(push(JPushInterface.ACTION_REGISTRATION_ID, null));
		assertNull(push(JPushInterface.ACTION_UNREGISTER, null));
		// Received messages and notifications start nothing, even with a valid pushtype; only
		// opening does.
		assertNull(push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"pushtype\":\"main\"}"));
		assertNull(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"pushtype\":\"main\"}"));
	}
}
