/*
 * Shows a list of deals fetched as pages of JSON from a server, and grows the list as the user
 * scrolls its footer into view. onCreate starts the first fetch; when it succeeds, the rows are
 * parsed into the shared data list and only then are the adapter, footer and scroll listener
 * created. At the bottom, the scroll listener sends LOAD, and a worker thread fetches the next
 * page. The parsing is posted back to the UI thread, and a second later LOADED advances curPage
 * and clears startRequest. Loading stops once a page comes back empty or curPage passes 10.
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

public class YugaoActivity extends Activity {

	private MyAdapter adapter;
	/**
	 * Number of rows parsed so far. In the list it is also the position of the footer, which sits
	 * after the last row.
	 */
	private int count;
	private int firstItem;
	private int lastItem;

	/**
	 * Created only in BindData, so it is null until the first page has arrived.
	 */
	private RelativeLayout listFooter;

	// 服务器返回的json的url地址
	private String url = "http://www.deals-api.example/phoneapi/indexapi.php?ch=5";

	/**
	 * MyAdapter holds this same list, so new pages appear by appending here and calling
	 * notifyDataSetChanged.
	 */
	List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	/**
	 * The first page is fetched without a p parameter, and BindData then moves this to 2.
	 */
	private int curPage = 1;
	private Boolean end = false;// list到底的标志位
	/**
	 * LOADED is also what getData returns, so the worker thread sends its own result back as the
	 * next message.
	 */
	private final int LOAD = 0; // 开始加载
	private final int LOADED = 2; // 已经加载结束
	
	//异步下载并显示图片的程序，用于ListView的显示
	RemoteImageHelper lazyImageHelper = new RemoteImageHelper();
	//异步下载并显示图片的程序
	RemoteImageSwitcherHelper lazyImageSwitcherHelper = new RemoteImageSwitcherHelper();
	/**
	 * Set by the scroll listener and cleared only when LOADED is handled.
	 */
	private Boolean startRequest = false;//正在刷新时不再去刷新
	//线程句柄
	private Handler handler = new Handler() {
		private int status;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD:
				// curPage starts at 2, so the extra requests are p=2 through p=10.
				if(curPage<11){
				    new Thread() {//1秒后发送一个新的消息
				        public void run() {
				            // getData blocks on the HTTP fetch, so it runs here, off the UI
				            // thread.
				            status = getData();
				            // The parse runnable is posted with no delay and LOADED with a
				            // one-second delay, so rows and any step-back of curPage are applied
				            // before LOADED advances the page.
				            handler.sendEmptyMessageDelayed(status, 1000);
				        }
				    }.start();
				}
				break;
			case LOADED:
				// The page counter advances even if the page returned nothing. getData has stepped
				// it back when the fetch failed, so a failed page is asked for again.
				curPage++;
		        // Example: after page 10 is handled, curPage becomes 11, so end is set and the
		        // footer is hidden.
		        if(curPage>10){
		        	end = true;
		        	listFooter.setVisibility(View.GONE);
		        }
		        adapter.notifyDataSetChanged();
		        startRequest = false;
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		// The dialog only warns; the first fetch still starts below.
		if (!Network.isNetworkAvailable(this)) {
			Dialog alertDialog = new AlertDialog.Builder(this).setTitle("网络不可用")
					.setMessage("请检查您的网络！").setIcon(R.drawable.ic_launcher)
					.create();
			alertDialog.show();
		}

		updateHeader();
		// The response arrives later, and the list is wired up only then, in BindData.
		bindList(url);
		bindButton();
	}

	private void updateHeader() {
		// 设置对应的文字
		TextView tv = (TextView) findViewById(R.id.textView1);
		tv.setText("优惠社--明日预告!");
	}

	private void bindButton() {
	    //设置每一个项目的对应的按钮

		Button bt1 = (Button) findViewById(R.id.button1);
		bt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(YugaoActivity.this, MiaoActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});
		
		Button bt2 = (Button) findViewById(R.id.button2);
		bt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(YugaoActivity.this,
						MainActivity.class);

				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});
		
		Button bt3 = (Button) findViewById(R.id.button3);
		bt3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(YugaoActivity.this, ShijiuActivity.class);

				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});
		Button bt4 = (Button) findViewById(R.id.button4);
		bt4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(YugaoActivity.this, ChaoActivity.class);

				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});
		Button bt5 = (Button) findViewById(R.id.button5);
		bt5.setBackgroundResource(R.drawable.yugao_xuanze);
		
		

	}

	private void bindList(String Url) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				try {
					// A parse error is swallowed. Rows parsed before it stay in data, and the list
					// is bound either way, possibly empty.
					json2list(response);
				} catch (Exception e) {
				}
				BindData();// 绑定数据到listview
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

	/**
	 * Each array element becomes one row map with its display strings built here. An element with
	 * a non-string field (other than discount and status) throws, ending the loop. The return
	 * value is the array length, and getData treats 0 as no more pages.
	 */
	private int json2list(String jsonStr) throws JSONException {
		JSONArray jsonArray = new JSONArray(jsonStr);
		int jsonSize = jsonArray.length();
		// count is the total number of rows added. The scroll listener compares the last
		// visible position against it to detect the bottom.
		for (int i = 0; i < jsonSize; i++) {
			JSONObject jsonObj = jsonArray.getJSONObject(i);
			HashMap<String, String> item = new HashMap<String, String>();

			item.put("num_iid", (String) jsonObj.get("num_iid"));
			item.put("title", StringSub((String) jsonObj.get("title"), 23));
			item.put("origin_price", "￥" + (String) jsonObj.get("origin_price"));
			item.put("deal_num", "月销量:" + (String) jsonObj.get("deal_num"));
			// Example: now_price "9.9" and discount 3.3 give "9.9包邮/3.3折".
			item.put("now_price", (String) jsonObj.get("now_price") + "包邮/"
					+ jsonObj.get("discount") + "折");
			item.put("pic_url", (String) jsonObj.get("pic_url"));
			item.put("status", jsonObj.get("status").toString());
			data.add(item);
			count++;
		}
		return jsonSize;
	}

	/**
	 * Example: a 30-character title with len 23 returns its first 23 characters plus "...", 26 in
	 * all; a title of exactly 23 characters is returned unchanged.
	 */
	private String StringSub(String str, int len) {
		if (str.length() > len)
			return str.substring(0, len) + "...";
		else
			return str;
	}

	/**
	 * Runs once, after the first page is parsed. The footer is added before setAdapter, and
	 * curPage is moved past the page already shown.
	 */
	private void BindData() {
		listFooter = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null).findViewById(R.id.list_footview);
		listFooter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});

		ListView lv = (ListView) findViewById(android.R.id.list);

		adapter = new MyAdapter(this);
		
		lv.addFooterView(listFooter);
		lv.setAdapter(adapter);
		curPage++;// 已经绑定一页了
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			    //当到最后一项，停止，异步请求的标志置否
				if (lastItem >= count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (!end&&!startRequest) {
						// The flag is set before LOAD is sent so the scroll listener sends no
						// second LOAD while this page is in flight.
						startRequest = true;
						handler.sendEmptyMessage(LOAD);
					}
				} else if (firstItem == 0) {
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 1;
				firstItem = firstVisibleItem;
			}
		});
	}

	/**
	 * Runs on the worker thread: it fetches page curPage synchronously, hands the result to the UI
	 * thread and always returns LOADED.
	 */
	private int getData() {
		final String json = GetJson(url + "&p=" + curPage);
		// The rows are added and the adapter told on the UI thread, in one step.
		handler.post(new Runnable() {
			public void run() {
				// Stepping back cancels the increment on LOADED, so the same page is requested
				// next time.
				if (json == null) {
					curPage--;
				}
				try {
					// For a null json, the parse throws and the catch absorbs it.
					int getNum = json2list(json);		
					if(getNum==0){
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
	 * Returns the body with its line breaks dropped, since readLine strips them. A malformed URL
	 * or any failure while connecting or reading gives null.
	 */
	public String GetJson(String getUrl) {
		HttpURLConnection con = null;
		InputStreamReader reader = null;
		String result = null;
		try {
			URL url;
			try {
				url = new URL(getUrl);
			} catch (Exception e1) {
				e1.printStackTrace();
				return result;
			}

			con = (HttpURLConnection) url.openConnection();
			reader = new InputStreamReader(con.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(reader);

			StringBuffer strBuffer = new StringBuffer();
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				strBuffer.append(line);
			}
			result = strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {

			if (con != null) {
				con.disconnect();
			}

			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports resume and pause to the analytics agent, paired with onPause below.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	class MyAdapter extends ArrayAdapter<HashMap<String, String>> {

		public MyAdapter(Context context) {
			// R.id.num_iid is the text view the base class fills with the row's toString; getView
			// then overwrites it.
			super(context, R.layout.list_item, R.id.num_iid, data);// 绑定一行数据
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The view may be recycled, so every field is set again for this row.
			View view = super.getView(position, convertView, parent);
			final HashMap<String, String> record = this.getItem(position);

			TextView origin_price = (TextView) view
					.findViewById(R.id.origin_price);
			TextView num_iid = (TextView) view.findViewById(R.id.num_iid);
			TextView now_price = (TextView) view.findViewById(R.id.now_price);

			ImageView pic = (ImageView) view.findViewById(R.id.pic);
			num_iid.setText(record.get("num_iid"));
			origin_price.setText(record.get("origin_price"));
			now_price.setText(record.get("now_price"));
			// Use lazy loading to load the image
			lazyImageHelper.loadImage(pic, record.get("pic_url")
					+ "_100x100.jpg", true);

			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(record.get("title"));

			TextView deal_num = (TextView) view.findViewById(R.id.deal_num);
			deal_num.setText(record.get("deal_num"));

			TextView status = (TextView) view.findViewById(R.id.status);
			status.setText(record.get("status"));
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// When offline, a tap shows a toast and nothing else. Otherwise the detail
					// screen gets a redirect URL built from num_iid.
					if (!Network.isNetworkAvailable(YugaoActivity.this)) {
						Toast.makeText(
								getApplicationContext(),
								"网络不可用"
								, Toast.LENGTH_SHORT)
								.show();
						return;
					}
					String detailUrl = "http://go.redirect.example/go.php?id=" + record.get("num_iid");
					Intent intent = new Intent(YugaoActivity.this, detailView.class);
					intent.putExtra("url", detailUrl);
					startActivity(intent);	
				}
			});
			return view;
		}
	}
	


}
