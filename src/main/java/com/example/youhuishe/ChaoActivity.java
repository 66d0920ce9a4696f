/*
 * Shows a paged list of discounted items fetched as JSON, with a bottom row of buttons that switch
 * to sibling screens. The first page is requested asynchronously from onCreate. On success,
 * json2list appends rows to the shared data list and BindData attaches the adapter, footer and
 * scroll listener. Scrolling to the footer while idle sends LOAD to the handler, which fetches the
 * next page on a worker thread through getData and GetJson. The parsing is posted back to the
 * handler, and LOADED then advances curPage. The fields curPage, end, startRequest and count are
 * read and written by the scroll listener, the handler and the parser together.
 */
package com.example.youhuishe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChaoActivity extends Activity {

	/**
	 * Base query; the first page is requested without a page parameter, and later pages append
	 * "&p=N".
	 */
	private String url = "http://api.deals.example/phoneapi/indexapi.php?ch=4";
	/**
	 * The same list instance backs MyAdapter, so appending rows and then calling
	 * notifyDataSetChanged is enough to show them.
	 */
	List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

	/**
	 * Number of the next page to fetch. BindData moves it to 2 once the first page is shown, and
	 * each LOADED message adds one.
	 */
	private int curPage = 1;
	private Boolean end = false;

	private RelativeLayout listFooter;
	/**
	 * Message codes for the handler; getData also returns LOADED, which becomes the code of the
	 * delayed message.
	 */
	private final int LOAD = 0;
	private final int LOADED = 2;
	/**
	 * firstItem and lastItem are positions reported by onScroll and include the footer row; count
	 * is the number of rows parsed so far.
	 */
	private int firstItem;
	private int lastItem;
	private int count;
	private MyAdapter adapter;
	RemoteImageHelper lazyImageHelper = new RemoteImageHelper();
	RemoteImageSwitcherHelper lazyImageSwitcherHelper = new RemoteImageSwitcherHelper();
	private Boolean startRequest = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// The dialog only warns; the first page is still requested below.
		if (!Network.isNetworkAvailable(this)) {
			Dialog alertDialog = new AlertDialog.Builder(this).setTitle("网络不可用")
					.setMessage("请检查您的网络！").setIcon(R.drawable.ic_launcher)
					.create();
			alertDialog.show();
		}

		updateHeader();
		bindList(url);
		bindButton();
	}

	// 更新标题
	private void updateHeader() {
		TextView TitleTxt = (TextView) findViewById(R.id.textView1);
		TitleTxt.setText("超值折扣");
	}

	private void bindButton() {
		Button btn1 = (Button) findViewById(R.id.button1);
		btn1.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// 按钮点击
				Intent intent = new Intent();
				intent.setClass(ChaoActivity.this, MiaoActivity.class);
				startActivity(intent);
				ChaoActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		Button btn2 = (Button) findViewById(R.id.button2);
		btn2.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// 按钮点击
				Intent intent = new Intent();
				intent.setClass(ChaoActivity.this, MainActivity.class);
				startActivity(intent);
				ChaoActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		Button btn3 = (Button) findViewById(R.id.button3);
		btn3.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// 按钮点击
				Intent intent = new Intent();
				intent.setClass(ChaoActivity.this, ShijiuActivity.class);
				startActivity(intent);
				ChaoActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		Button btn4 = (Button) findViewById(R.id.button4);
		// This screen's own tab only gets the highlighted background and has no click listener.
		btn4.setBackgroundResource(R.drawable.chao_xuanze);

		Button btn5 = (Button) findViewById(R.id.button5);
		btn5.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// 按钮点击
				Intent intent = new Intent();
				intent.setClass(ChaoActivity.this, YugaoActivity.class);
				startActivity(intent);
				ChaoActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
	}

	private void bindList(String Url) {
		AsyncHttpClient client = new AsyncHttpClient();
		// BindData runs even if parsing throws, so the list is attached with whatever rows were
		// added before the failure.
		client.get(Url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				try {
					json2list(response);
				} catch (Exception e) {
				}
				BindData();
			}

			@Override
			public void onStart() {
				super.onStart();
				System.out.println("onStart");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				System.out.println("onFinish");
			}
		});
	}

	private int json2list(String jsonStr) throws JSONException {
		JSONArray jsonArray = new JSONArray(jsonStr);

		JSONObject jsonObj;
		HashMap<String, String> item;

		int jsonSize = jsonArray.length();

		// Incremented for each row added, so count stays the number of rows in data when parsing
		// fails partway. Rows added before a failure stay in data.
		for (int i = 0; i < jsonSize; i++) {
			jsonObj = jsonArray.getJSONObject(i);
			item = new HashMap<String, String>();

			item.put("num_iid", (String) jsonObj.get("num_iid"));
			// Titles longer than 23 characters keep their first 23 and gain "...", so a
			// 30-character title becomes 26 characters.
			item.put("title", StringSub((String) jsonObj.get("title"), 23));
			// The other fields are cast to String, so a JSON number in any of them throws
			// ClassCastException, which the callers' catch blocks swallow.
			item.put("origin_price", "￥" + (String) jsonObj.get("origin_price"));
			item.put("deal_num", "销量:" + (String) jsonObj.get("deal_num"));
			// For example, now_price "9.9" and discount "3" give "9.9包邮/3折".
			item.put("now_price", (String) jsonObj.get("now_price") + "包邮/"
					+ jsonObj.get("discount") + "折");
			item.put("pic_url", (String) jsonObj.get("pic_url"));
			// status goes through toString, so it accepts non-string JSON values.
			item.put("status", jsonObj.get("status").toString());

			data.add(item);
			count = count + 1;

		}

		// Returns the array length rather than the rows added; getData treats a result of zero as
		// the last page.
		return jsonSize;
	}

	private String StringSub(String str, int len) {
		if (str.length() > len) {
			str = str.substring(0, len) + "...";
		}
		return str;
	}

	private void BindData() {
		listFooter = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null).findViewById(R.id.list_footview);

		listFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		ListView listView = (ListView) this.findViewById(android.R.id.list);
		adapter = new MyAdapter(this);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(listFooter);
		listView.setAdapter(adapter);
		// The first page is already loaded, so the next request asks for p=2.
		curPage = curPage + 1;

		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// With 20 rows, the footer sits at position 20, so lastItem reaches 20 and passes
				// this test only while the footer is on screen.
				if (lastItem >= count && scrollState == SCROLL_STATE_IDLE) {
					if (!end && !startRequest) {
						// Set before LOAD is sent and cleared only in the LOADED branch, so scroll
						// events during a fetch cannot start a second one.
						startRequest = true;
						handler.sendEmptyMessage(LOAD);
					}
				} else if (firstItem == 0) {

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// lastItem is the position of the last visible row, which is the footer when the
				// list is scrolled to the bottom.
				lastItem = firstVisibleItem + visibleItemCount - 1; // 减1是因为上面加了个loadMoreView一项
				firstItem = firstVisibleItem;
			}
		});
	}

	// 分页加载：LOAD 在后台线程请求下一页，LOADED 刷新列表
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The handler is built as a field of the activity, so its messages and the Runnables
			// posted to it run on the thread that created the activity rather than on the worker
			// thread.
			switch (msg.what) {
			case LOAD:
				// getData returns LOADED, so each fetch ends with a delayed message that lands in
				// the branch below one second later.
				if (curPage < 11) {
					new Thread() {
						private int status;

						public void run() {
							status = getData();
							handler.sendEmptyMessageDelayed(status, 1000);
						}
					}.start();
				}
				break;

			case LOADED:
				// After p=10 is fetched, curPage becomes 11, and paging stops with the footer
				// hidden.
				curPage = curPage + 1;
				if (curPage > 10) {
					end = true;
					listFooter.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				startRequest = false;
				break;
			}
		}
	};

	private int getData() {
		// This is called on the worker thread; GetJson blocks until the whole response is read or
		// fails.
		final String jsonStr = GetJson(url + "&p=" + curPage);
		// The rows are added and the adapter told on the UI thread, in one step.
		handler.post(new Runnable() {
			public void run() {
				// A failed fetch steps curPage back, so the next scroll asks for the same page.
				if (jsonStr == null) {
					curPage = curPage - 1;
				}
				try {
					// When jsonStr is null this throws, and the catch below swallows it, so no
					// rows are added.
					int getNum = json2list(jsonStr);
					if (getNum == 0) {
						end = true;
						listFooter.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}
				adapter.notifyDataSetChanged();
			}
		});
		System.gc();
		return LOADED;
	}

	/**
	 * Reads the whole response body into one string, joining lines with no separator. It returns
	 * null on any exception.
	 */
	public String GetJson(String getUrl) {
		String result = null;
		HttpURLConnection connection = null;
		java.io.InputStreamReader in = null;
		try {
			URL url = new URL(getUrl);

			connection = (HttpURLConnection) url.openConnection();
			in = new java.io.InputStreamReader(connection.getInputStream());
			java.io.BufferedReader bufferedReader = new java.io.BufferedReader(
					in);
			StringBuffer strBuffer = new StringBuffer();
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				strBuffer.append(line);
			}
			// result is set only after the read loop finishes, so a failure partway through yields
			// null rather than partial text.
			result = strBuffer.toString();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection is disconnected before the reader is closed; each step runs only if
			// the object was created.
			if (connection != null) {
				connection.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	class MyAdapter extends ArrayAdapter<HashMap<String, String>> {

		public MyAdapter(Context context) {
			// ArrayAdapter writes each row map's toString into the num_iid view, and getView
			// overwrites that text below.
			super(context, R.layout.list_item, R.id.num_iid, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = super.getView(position, convertView, parent);
			// 获取相应的View
			String url;
			final HashMap<String, String> record = getItem(position);
			TextView origin_price = (TextView) view
					.findViewById(R.id.origin_price);
			TextView num_iid = (TextView) view.findViewById(R.id.num_iid);
			TextView now_price = (TextView) view.findViewById(R.id.now_price);
			ImageView pic = (ImageView) view.findViewById(R.id.pic);
			num_iid.setText(record.get("num_iid"));
			origin_price.setText(record.get("origin_price"));
			now_price.setText(record.get("now_price"));
			// Thumbnails are requested by appending a size suffix to the stored picture URL.
			url = record.get("pic_url") + "_100x100.jpg";
			lazyImageHelper.loadImage(pic, url, true);

			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(record.get("title"));
			TextView deal_num = (TextView) view.findViewById(R.id.deal_num);
			deal_num.setText(record.get("deal_num"));
			TextView status = (TextView) view.findViewById(R.id.status);
			status.setText(record.get("status"));

			// The listener is set again on every bind, so a recycled view opens the row it
			// currently shows.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!Network.isNetworkAvailable(ChaoActivity.this)) {
						Toast.makeText(
								ChaoActivity.this.getApplicationContext(),
								"网络不可用", Toast.LENGTH_SHORT).show();
					} else {
						// The detail screen is given a redirect URL built from the row's num_iid.
						String url = "http://go.redirect.example/go.php?id="
								+ record.get("num_iid");
						Intent intent = new Intent(ChaoActivity.this,
								detailView.class);
						intent.putExtra("url", url);
						startActivity(intent);
					}
				}
			});

			return view;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session calls are paired across onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
