/*
 * Loads a list of deals from a JSON API and shows them in a ListView with a footer row, loading
 * further pages as the user scrolls. onCreate starts an asynchronous fetch of the first page. When
 * it arrives, json2list turns each item into a map of display strings in the shared data list, and
 * BindData sets up the adapter and scroll listener. Stopping a scroll at the footer sends LOAD to
 * the handler. A worker thread then runs getData and GetJson, the rows are added on the UI thread,
 * and LOADED advances curPage and clears startRequest. The bottom buttons open sibling activities.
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShijiuActivity extends Activity {
	private MyAdapter adapter;
	private int count; // item当前已有的条数
	private int firstItem; // 为第一个可见的ITEM（在整个数据源）
	/**
	 * This is an adapter position, and the footer sits right after the data rows at position
	 * count, so lastItem equal to count means the footer is on screen.
	 */
	private int lastItem;// 为最后一个可见的ITEM
	private RelativeLayout listFooter;

	/**
	 * The first page is fetched from this address as it stands; later pages append &p= with
	 * curPage in getData.
	 */
	private String url = "http://www.coupon-site.example/phoneapi/indexapi.php?ch=3";
	/**
	 * Backs MyAdapter directly. It is only changed on the UI thread, in onSuccess and in the
	 * Runnable that getData posts, and each change is followed by notifyDataSetChanged.
	 */
	List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	/**
	 * Page number of the next fetch. BindData moves it from 1 to 2 and each LOADED adds one, so
	 * scroll loads ask for p=2 through p=10.
	 */
	private int curPage = 1;
	private Boolean end = false; // 是否已加载完全部数据

	private final int LOAD = 0, LOADED = 2;

	RemoteImageHelper lazyImageHelper = new RemoteImageHelper();
	RemoteImageSwitcherHelper lazyImageSwitcherHelper = new RemoteImageSwitcherHelper();

	private Boolean startRequest = false;
	private Handler handler = new Handler() {
		// Written on the worker thread from getData's return value, then sent back as the delayed
		// message code.
		private int status;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD:
				// LOAD starts a background fetch. Pages stop at 10: after page 10 the LOADED
				// step raises curPage to 11, so no fetch starts.
				if (curPage < 11) {
					new Thread() {
						public void run() {
							status = getData();
							// The Runnable that getData posted is queued with no delay, so it runs
							// before this LOADED arrives a second later: rows are in data before
							// the page counter moves and startRequest clears.
							handler.sendEmptyMessageDelayed(status, 1000);
						}
					}.start();
				}
				break;
			case LOADED:
				// Moves to the next page. getData has stepped curPage back when the fetch failed,
				// so a failed page is asked for again on the next scroll.
				curPage++;
				if (curPage > 10) {
					end = true;
					listFooter.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				startRequest=false;
				break;
			}
		}

	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
		setContentView(R.layout.activity_main);

		// 网络可用性检测
		if (!Network.isNetworkAvailable(this)) {
			Dialog alertDialog = new AlertDialog.Builder(this)
					.setTitle("网络不可用").setMessage("请检查您的网络！")
					.setIcon(R.drawable.ic_launcher).create();
			alertDialog.show();
		}

		updateHeader();
		// Asynchronous: the list, footer and scroll listener are set up only when this first
		// response arrives, in BindData.
		bindList(url);
		bindButton();

	}

	private void updateHeader() {
		TextView HeaderTV = (TextView) findViewById(R.id.textView1);
		HeaderTV.setText("全场19.9包邮!");
	}

	private void bindButton() {
		Button Button1 = (Button) findViewById(R.id.button1);
		Button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ShijiuActivity.this,
						MiaoActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});
		Button Button2 = (Button) findViewById(R.id.button2);
		Button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ShijiuActivity.this,
						MainActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});
		Button Button3 = (Button) findViewById(R.id.button3);
		// This screen's own tab gets the selected background and no click listener, while buttons
		// 1, 2, 4 and 5 each open another activity with a fade.
		Button3.setBackgroundResource(R.drawable.shijiu_xuanze);

		Button Button4 = (Button) findViewById(R.id.button4);
		Button4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ShijiuActivity.this,
						ChaoActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});
		Button Button5 = (Button) findViewById(R.id.button5);
		Button5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ShijiuActivity.this,
						YugaoActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});
	}

	private void bindList(String Url) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				try {
					// Parse errors are swallowed, so BindData still runs and shows whatever rows
					// were added before the failure, possibly none.
					json2list(response);
				} catch (Exception e) {
				}
				BindData();
			}

			@Override
			public void onStart() {
				// called before request is started
				super.onStart();
				System.out.println("onStart");
			}

			@Override
			public void onFinish() {
				// called when the request is finished
				super.onFinish();
				System.out.println("onFinish");
			}
		});
	}

	/***
	 * json数据转换为List数据
	 * 
	 * @param jsonStr
	 * @throws JSONException
	 */
	private int json2list(String jsonStr) throws JSONException {
		JSONArray jsonArray = new JSONArray(jsonStr);
		int jsonSize = jsonArray.length();
		// count grows by one for each item added, so it stays the number of rows in data when an
		// item fails to parse.

		for (int i = 0; i < jsonSize; i++) {
			JSONObject jsonObj = jsonArray.getJSONObject(i);
			HashMap<String, String> item = new HashMap<String, String>();
			// The casts need these fields to arrive as JSON strings; any other type throws, which
			// ends the loop but leaves earlier items in data.
			item.put("num_iid", (String) jsonObj.get("num_iid"));
			// A 30-character title becomes its first 23 characters plus "...".
			item.put("title", StringSub((String) jsonObj.get("title"), 23));

			item.put("origin_price", "￥" + (String) jsonObj.get("origin_price"));
			item.put("deal_num", "销量:" + (String) jsonObj.get("deal_num"));
			// For example, now_price "19.9" and discount "5.0" give "19.9包邮/5.0折"; discount is not
			// cast, so any JSON type is concatenated.
			item.put("now_price", (String) jsonObj.get("now_price") + "包邮/"
					+ jsonObj.get("discount") + "折");
			item.put("pic_url", (String) jsonObj.get("pic_url"));
			// Uses toString, so unlike the other fields status may be a number or boolean.
			item.put("status", jsonObj.get("status").toString());
			data.add(item);
			count++;
		}
		// Returns the array length, not the number of items added; getData treats 0 as the last
		// page.
		return jsonSize;
	}

	private String StringSub(String str, int length) {
		// A string of exactly length characters is returned unchanged, with no "...".
		if (str.length() > length)
			return str.substring(0, length) + "...";
		else
			return str;
	}

	private void BindData() {
		// Inflated without a parent. Setting even an empty click listener makes the footer
		// clickable, so taps on it do nothing.
		listFooter = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null)
				.findViewById(R.id.list_footview);
		listFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		ListView listView = (ListView) findViewById(android.R.id.list);
		adapter = new MyAdapter(this);
		// The footer is added before setAdapter, the order older ListView versions require.
		listView.addFooterView(listFooter);
		listView.setAdapter(adapter);
		// Counts the first page as loaded, so the next scroll load asks for p=2.
		curPage++;

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: with 20 rows, the footer is at position 20; stopping while positions 14
				// to 20 are visible gives lastItem 20 >= count 20, so a load starts. The else
				// branch does nothing.
				if ((lastItem >= count) && (scrollState == SCROLL_STATE_IDLE)) {
					if (!end && !startRequest) {
						// Set here and cleared only in the LOADED case. While it is true, no further
						// LOAD is sent, so only one page fetch runs at a time.
						startRequest=true;
						handler.sendEmptyMessage(LOAD);
					}
				} else if (firstItem == 0) {
					// 回到顶端
				}

			}

			// firstVisibleItem:当前能看见的第一个列表项ID（从0开始）
			// visibleItemCount：当前能看见的列表项个数（小半个也算）
			// totalItemCount：列表项共数
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: firstVisibleItem 14 with 7 visible items gives lastItem 20.
				lastItem = firstVisibleItem + visibleItemCount - 1;
				firstItem = firstVisibleItem;
			}

		});
	}

	private int getData() {
		// curPage is read here on the worker thread. It changes only on the main thread, after
		// this fetch returns.
		final String json = GetJson(url + "&p=" + curPage);
		// The rows are added and the adapter told on the UI thread, in one step.
		handler.post(new Runnable() {
			public void run() {
				if (json == null) {
					curPage--;
				}
				try {
					int getNum = json2list(json);
					// An empty array marks the last page: end stops further loads and the footer
					// is hidden.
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
		// Returns LOADED even when the fetch failed; the posted Runnable handles the outcome.
		return LOADED;
	}

	/***
	 * 返回一个JSON数据
	 * 
	 * @param getUrl
	 * @return
	 */
	public String GetJson(String getUrl) {
		// Returns the response body, or null if opening or reading throws; the exception is only
		// printed.
		HttpURLConnection urlConnection = null;
		InputStreamReader in = null;
		String result = null;
		try {
			URL url = null;

			try {
				url = new URL(getUrl);
				urlConnection = (HttpURLConnection) url.openConnection();
				// HttpURLConnection中采用流的方式传输数据
				in = new InputStreamReader(urlConnection.getInputStream()); // HttpURLConnection通过流返回获得的数据
				BufferedReader buffer = new BufferedReader(in);
				String inputLine = null;
				// 使用循环来读取获得的数据
				StringBuffer strBuffer = new StringBuffer();
				// readLine drops line terminators, so the lines are joined without separators.
				while (((inputLine = buffer.readLine()) != null)) {
					strBuffer.append(inputLine);
				}
				result = strBuffer.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			// The finally block runs on both paths, disconnecting and closing whichever of the two
			// was opened.
			if (urlConnection != null)
				urlConnection.disconnect();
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

	/*
	 * umeng 统计之 实现onResume() 和 onPause() 追踪页面时间
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/*
	 * umeng 统计之 实现onResume() 和 onPause() 追踪页面时间
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 自定义Adapter
	class MyAdapter extends ArrayAdapter<HashMap<String, String>> {
		public MyAdapter(Context context) {
			// Passing data makes the adapter read the activity's own list. R.id.num_iid is the
			// TextView that ArrayAdapter fills with each item's toString.
			super(context, R.layout.list_item, R.id.num_iid, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super.getView reuses convertView when one is given, and its num_iid text is
			// overwritten just below with the real field.
			View view = super.getView(position, convertView, parent);
			final HashMap<String, String> record = getItem(position);

			TextView origin_price = (TextView) view
					.findViewById(R.id.origin_price);
			TextView num_iid = (TextView) view.findViewById(R.id.num_iid);
			TextView now_price = (TextView) view.findViewById(R.id.now_price);

			ImageView imageView = (ImageView) view.findViewById(R.id.pic);
			num_iid.setText(record.get("num_iid"));
			origin_price.setText(record.get("origin_price"));
			now_price.setText(record.get("now_price"));

			// The thumbnail address is pic_url with "_100x100.jpg" appended.
			lazyImageHelper.loadImage(imageView, record.get("pic_url")
					+ "_100x100.jpg", true);

			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(record.get("title"));

			TextView deal_num = (TextView) view.findViewById(R.id.deal_num);
			deal_num.setText(record.get("deal_num"));

			TextView status = (TextView) view.findViewById(R.id.status);
			status.setText(record.get("status"));

			// 全局监听器的设置是比较简单的，直接监听到Activity，或View
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The network is checked again at tap time, not only at startup.
					if (!Network.isNetworkAvailable(ShijiuActivity.this)) // 当网络不可用时
					{
						Toast.makeText(getApplicationContext(), "网络不可用",
								Toast.LENGTH_SHORT).show();
					} else {
						// The detail address is built from num_iid and passed to detailView as the
						// "url" extra.
						String detailUrl = "http://go.redirect.example/go.php?id="
								+ record.get("num_iid");
						Intent intent = new Intent(ShijiuActivity.this,
								detailView.class);
						intent.putExtra("url", detailUrl);
						startActivity(intent);
					}
				}
			});
			return view;
		}
	}
}
