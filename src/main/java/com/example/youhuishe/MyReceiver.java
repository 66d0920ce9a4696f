/*
 * Receives JPush broadcasts and logs each one with its extras. For an opened notification, it
 * starts the activity named by the pushtype field of the notification's extra JSON. The
 * registration, unregistration, message and notification-received branches only read a value or do
 * nothing, and any other action is logged as unhandled. An extra that fails to parse, or has a
 * pushtype matching no branch, starts nothing.
 */
package com.example.youhuishe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: "
				+ printBundle(bundle));
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);

		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			int notifactionId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Intent mainIntent = null;
			String temp = intent.getStringExtra("cn.jpush.android.EXTRA");
			String pushtype = "";
			String num_iid = "";
			try {
				// 转换成json对象
				JSONObject json = new JSONArray("[" + temp + "]")
						.getJSONObject(0);
				pushtype = json.getString("pushtype");
				if ("goods".equals(pushtype)) {
					// If num_iid is missing, pushtype is already "goods" and num_iid stays empty,
					// so the detail screen opens with an empty id.
					num_iid = json.getString("num_iid");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if ("miao".equals(pushtype)) {
				//点击推送时，跳入MiaoActivity.class
				mainIntent = new Intent(context, MiaoActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				// NEW_TASK is needed because the receiver's context is not an activity.
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				// 将main推入栈中
				context.startActivity(mainIntent);
			} else if ("goods".equals(pushtype)) {
				mainIntent = new Intent(context, detailView.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				// Same item link as the list's click handler, plus a type extra of "push".
				mainIntent.putExtra("url", "http://go.item-link.example/go.php?id="
						+ num_iid);
				mainIntent.putExtra("type", "push");

				// 将main推入栈中
				context.startActivity(mainIntent);
			} else if ("main".equals(pushtype)) {
				mainIntent = new Intent(context, MainActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				// 将main推入栈中
				context.startActivity(mainIntent);
			} else if ("shijiu".equals(pushtype)) {
				mainIntent = new Intent(context, ShijiuActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				// 将main推入栈中
				context.startActivity(mainIntent);
			} else if ("chao".equals(pushtype)) {
				mainIntent = new Intent(context, ChaoActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				// 将main推入栈中
				context.startActivity(mainIntent);
			} else if ("yugao".equals(pushtype)) {
				mainIntent = new Intent(context, YugaoActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				// 将main推入栈中
				context.startActivity(mainIntent);
			}

		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// The notification id is stored as an int, so it is read with getInt; every other key is
		// read with getString.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

}
