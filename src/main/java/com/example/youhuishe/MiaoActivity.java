/*
 * Shows a paged list of deals from a JSON feed, with a row of buttons that switch to sibling
 * activities. onCreate fetches the first page asynchronously, json2list parses it into the shared
 * data list, and BindData then attaches the adapter, footer and scroll listener. When scrolling
 * stops with the footer on screen, the scroll listener sends LOAD to the handler, which fetches
 * the next page on a worker thread through getData and GetJson. The rows are appended on the UI
 * thread, and a delayed LOADED message advances curPage and clears startRequest. curPage, end,
 * startRequest and count are shared by the scroll listener, the handler and the posted runnable.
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
import android.widget.ProgressBar;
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

public class MiaoActivity extends Activity {
	private int firstItem;
	/**
	 * Set by onScroll to the last visible list position, and compared with count to detect that
	 * the footer is on screen.
	 */
	private int lastItem;
	/**
	 * Number of rows json2list has appended. The footer sits right after the rows, so its list
	 * position equals count.
	 */
	private int count;
	private RelativeLayout listFooter;
	ListView listView;
	ProgressBar footerProgress;
	private String url = "http://www.deals-app.example/phoneapi/indexapi.php?ch=1";
	List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	private MyAdapter adapter;
	/**
	 * Next page number to request. BindData raises it to 2 after the first page, and each LOADED
	 * raises it again.
	 */
	private int curPage = 1;
	/**
	 * Set once a page comes back empty or curPage passes 10, after which the scroll listener sends
	 * no more LOAD messages.
	 */
	private Boolean end = false;
	/**
	 * LOAD and LOADED are message codes for the handler. getData returns LOADED, and the worker
	 * thread sends that value back as the next message.
	 */
	private final int LOAD = 0;
    private final int LOADED = 2;
	RemoteImageHelper lazyImageHelper = new RemoteImageHelper();
	RemoteImageSwitcherHelper lazyImageSwitcherHelper = new RemoteImageSwitcherHelper();
	/**
	 * Blocks a second LOAD while one is in flight. The scroll listener sets it and LOADED clears
	 * it.
	 */
	private Boolean startRequest = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		updateHeader();
		// The dialog only warns; the list request below is still sent.
		if (!Network.isNetworkAvailable(this)) {
			Dialog alertDialog = new AlertDialog.Builder(this)
					.setTitle("网络不可用")
					.setMessage("请检查您的网络！")
					.setIcon(R.drawable.ic_launcher).create();
			alertDialog.show();
		}
		// The first request carries no p parameter; later pages append &p=curPage.
		this.bindList(this.url);
		this.bindButton();
	}
	private void updateHeader() {
		TextView textView1 = (TextView) this.findViewById(R.id.textView1);
		textView1.setText("折扣屋--1元秒杀");
	}

	private void bindButton() {
		Button button1 = (Button) this.findViewById(R.id.button1);
		// Marks this screen's own tab as selected. button1 gets no click listener, so tapping it
		// stays here.
		button1.setBackgroundResource(R.drawable.miao_xuanze);
		Button button2 = (Button) this.findViewById(R.id.button2);
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(MiaoActivity.this, MainActivity.class);
                MiaoActivity.this.startActivity(intent);
                MiaoActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		Button button3 = (Button) this.findViewById(R.id.button3);
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(MiaoActivity.this, ShijiuActivity.class);
                MiaoActivity.this.startActivity(intent);
                MiaoActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		Button button4 = (Button) this.findViewById(R.id.button4);
		button4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MiaoActivity.this, ChaoActivity.class);
				MiaoActivity.this.startActivity(intent);
                MiaoActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		Button button5 = (Button) this.findViewById(R.id.button5);
		button5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MiaoActivity.this, YugaoActivity.class);
				MiaoActivity.this.startActivity(intent);
                MiaoActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
	}

	private void bindList(String url) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				try {
					// A parse failure is caught here, so BindData still runs and shows whatever
					// rows were added before it, possibly none.
					MiaoActivity.this.json2list(response);
				} catch (Exception e) {
				}
				MiaoActivity.this.BindData();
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
	 * Backed directly by the activity's data list, so rows appended by json2list appear after
	 * notifyDataSetChanged without a new adapter. The base class fills R.id.num_iid with the map's
	 * toString, and getView overwrites that text with the record's field.
	 */
	class MyAdapter extends ArrayAdapter<HashMap<String, String>> {
		public MyAdapter(Context context) {
			super(context, R.layout.list_item, R.id.num_iid, data);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view = super.getView(position, convertView, parent);
			final HashMap<String, String> record = getItem(position);
			TextView origin_price = (TextView) view.findViewById(R.id.origin_price);
			TextView num_iid = (TextView) view.findViewById(R.id.num_iid);
			TextView now_price = (TextView) view.findViewById(R.id.now_price);
			ImageView imageView = (ImageView) view.findViewById(R.id.pic);
			num_iid.setText(record.get("num_iid"));
			origin_price.setText(record.get("origin_price"));
			now_price.setText(record.get("now_price"));
			// The feed's image URL gets a size suffix, e.g. a pic_url ending in a.jpg is requested
			// as a.jpg_100x100.jpg.
			lazyImageHelper.loadImage(imageView, record.get("pic_url") + "_100x100.jpg", true);
            TextView title = (TextView) view .findViewById(R.id.title);
            title.setText(record.get("title"));
            TextView deal_num = (TextView) view .findViewById(R.id.deal_num);
            deal_num.setText(record.get("deal_num"));
            TextView status = (TextView) view .findViewById(R.id.status);
            // Both branches set a color because rows are recycled; without the black branch a
            // reused view would keep the red of an ended item.
            if("活动已结束...".equals(record.get("status"))){
            	status.setTextColor(getResources().getColor(R.color.red));
            }else {
            	status.setTextColor(getResources().getColor(R.color.black));
			}
            status.setText(record.get("status"));
	       // A listener is set on every call because recycled views must point at the current
	       // record, which the listener captures.
	       view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Network.isNetworkAvailable(MiaoActivity.this)) {
						Toast.makeText(getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT).show();
					} else {
						String detailUrl = "http://go.item-link.example/go.php?id=" + record.get("num_iid");
		                Intent intent = new Intent(MiaoActivity.this, detailView.class);
		                intent.putExtra("url", detailUrl);
		                MiaoActivity.this.startActivity(intent);
					}
				}
			});
			return view;
		}
	}
	
	/**
	 * Appends each object of the JSON array to data as display-ready strings and counts each row
	 * added in count. An empty array adds nothing and returns 0. A field that is missing or not a
	 * string throws, and rows already added before the failure stay in data.
	 */
	private int json2list(String jsonStr) throws JSONException {
		JSONArray jsonArray = new JSONArray(jsonStr);
		int jsonSize = jsonArray.length();
		for (int i = 0; i < jsonSize; i++) {
			JSONObject jsonObj = jsonArray.getJSONObject(i);
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("num_iid", (String) jsonObj.get("num_iid"));
			item.put("title", StringSub((String) jsonObj.get("title"), 23));
			item.put("origin_price", "￥" + (String) jsonObj.get("origin_price"));
			item.put("deal_num", "月销量:" + (String) jsonObj.get("deal_num"));
			// E.g. now_price "9.9" and discount "3.3" give "9.9包邮/3.3折". discount is concatenated
			// without a cast, so any JSON type is accepted there.
			item.put("now_price", (String) jsonObj.get("now_price") + "包邮/"+ jsonObj.get("discount") + "折");
			item.put("pic_url", (String) jsonObj.get("pic_url"));
			// toString lets a non-string status through, unlike the fields above that are cast to
			// String.
			item.put("status", jsonObj.get("status").toString());
			this.data.add(item);
			count++;
		}
		return jsonSize;
	}
	/**
	 * Keeps the first length characters and appends "..." only when the string is longer. With
	 * length 23, a 30-character title becomes 23 characters plus "...", and a 23-character title
	 * comes back unchanged.
	 */
	private String StringSub(String str, int length){
        if(str.length() > length)
                return str.substring(0, length) + "...";
        return str;
	}
	
	private void BindData(){
        listFooter = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.list_footer, null).findViewById(R.id.list_footview);
        listFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
        });
            
        listView = (ListView) this.findViewById(android.R.id.list);
        adapter = new MyAdapter(this);
        // The footer is added before setAdapter, which older Android versions require for footer
        // views.
        listView.addFooterView(listFooter);
        listView.setAdapter(adapter);
            
        curPage++;//下次取第二页数据
            
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
		        // The footer occupies position count, so lastItem >= count means it is visible.
		        // E.g. with 20 rows, positions 0 to 19 are rows and 20 is the footer. A request
		        // fires only once scrolling has settled.
		        if(MiaoActivity.this.lastItem >= count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
	        		if (!end && !startRequest) {
	        			MiaoActivity.this.startRequest = true;
		                MiaoActivity.this.handler.sendEmptyMessage(LOAD);//发送请求
	        		}
	        	}else if(firstItem == 0){
	        	}
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            	// E.g. first visible 15 with 6 items visible gives lastItem 20.
            	MiaoActivity.this.lastItem = firstVisibleItem + visibleItemCount - 1;
        		MiaoActivity.this.firstItem = firstVisibleItem;
	        }
	    });
	}
	/**
	 * Created with the activity on the main thread, so handleMessage and the runnables posted to
	 * it run on the UI thread. The worker thread only does the network read and sends messages.
	 */
	private Handler handler = new Handler() {
        // Holds getData's return value, which becomes the code of the next message.
        private int status;
		@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) { 
            	case LOAD: 
					// Only pages below 11 are requested. Together with the cutoff in LOADED, this
					// caps the list at ten pages.
					if (curPage < 11) {
						new Thread() {
							@Override
							public void run() {
								status = MiaoActivity.this.getData();
								// The runnable posted in getData is queued before this delayed
								// message, so the rows are appended before LOADED advances
								// curPage.
								MiaoActivity.this.handler.sendEmptyMessageDelayed(status, 1000);
							}
						}.start();
					}
				break;
		        case LOADED:
	                // E.g. after page 2 loads, curPage becomes 3. After page 10 it becomes 11, so
	                // end is set and the footer hidden.
	                curPage++;
	                if(curPage>10){
	                        end = true;
	                        listFooter.setVisibility(View.GONE);
	                }
	                adapter.notifyDataSetChanged();
	                // Lets the next idle scroll at the footer trigger another LOAD.
	                startRequest = false;
	                break;
                default:
					break;
            }
        }
    };
    
    private int getData() {
        // Runs on the worker thread. GetJson returns null if the request fails.
        final String json = this.GetJson(url+"&p="+curPage);
        // The rows are added and the adapter told on the UI thread, in one step.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A failed fetch steps curPage back, so the next scroll asks for the same page.
                if (json == null) {
                        curPage--;
                }
                try {
                        int getNum = json2list(json);
                        // An empty array is taken as the end of the feed.
                        if(getNum == 0){
                                end = true;
                                listFooter.setVisibility(View.GONE);
                        }
                } catch (Exception e) {
                }
                adapter.notifyDataSetChanged();
            }
        });
        System.gc();
        // Returns LOADED whatever the fetch result; the worker thread sends it back as the message
        // code.
        return MiaoActivity.this.LOADED;
	}
    
    /**
     * Blocking GET, so it must run off the UI thread. It joins all response lines without line
     * breaks and returns null if any step throws. The connection is disconnected and the reader
     * closed in finally on both paths.
     */
    public String GetJson(String strUrl) {
        String strJson = null;
        HttpURLConnection urlConn = null;
        InputStreamReader in = null;
        try { 
                URL url = new URL(strUrl);
                urlConn = (HttpURLConnection) url.openConnection(); 
                //将InputStream转换成BufferedReader，并读入成为字串
                in = new InputStreamReader(urlConn.getInputStream());
                BufferedReader buff = new BufferedReader(in); 
                String line; 
                StringBuffer strBuff = new StringBuffer();
                while ((line = buff.readLine()) != null) {
                        strBuff.append(line);
                } 
                strJson = strBuff.toString();
        } catch (Exception e) {
                e.printStackTrace();
        } finally {
                if (urlConn != null) {
                        urlConn.disconnect(); 
                }
                if (in != null) {
                        try {
                                in.close(); 
                        } catch (IOException e) { 
                                e.printStackTrace();
                        }
                } 
        }
        return strJson;
    }
	
    @Override
    public void onResume() {
    	super.onResume();
    	// Paired with the call in onPause to report this activity's session to the analytics
    	// agent.
    	MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
}
