/*
 * Shows a paged list of deal rows fetched as JSON, with an optional header of four rotating images
 * and buttons that open other screens. At start a worker thread fetches a header flag into xlunbo.
 * Then bindList fetches the first page, json2list appends its rows to the shared data list, and
 * BindData attaches the adapter, footer, optional header and scroll listener. Scrolling to the end
 * while idle sends LOAD to handler, which runs getData on a new thread, and the LOADED message a
 * second later advances curPage and clears startRequest. The header's image and link slots come
 * from a separate request; DownloadTask steps through them on a timer, flings step either way, and
 * a tap opens the shown slot's link.
 */
package com.example.youhuishe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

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

public class MainActivity extends Activity {
	
	/**
	 * Header view that shows one slot's image at a time; BindData inflates it and
	 * ImageSwitcherDataBind gives it its factory and first image.
	 */
	private ImageSwitcher imgSwitcher;
	
	private MyAdapter adapter;
	private RelativeLayout listHeader;
	private RelativeLayout listFooter;
	private int firstItem;// 页面第一项
	/**
	 * Set in onScroll as firstVisibleItem + visibleItemCount - 1, an adapter position that counts
	 * the header and footer too; e.g. 5 + 8 - 1 = 12.
	 */
	private int lastItem;// 页面最后一项
	private int count;// 项目总数
	
	/**
	 * Base list query; getData appends "&p=" and curPage to ask for one page.
	 */
	private String url = "http://www.deals-api.example/phoneapi/indexapi.php?ch=2";
	private String lunboUrl = "http://www.deals-api.example/phoneapi/lunbo.php";
	/**
	 * Its response text, kept in xlunbo, decides in BindData whether the image header is added.
	 */
	private String lunbo = "http://www.deals-api.example/phoneapi/xlunbo.php";
	private String xlunbo;
	/**
	 * Parallel slot arrays: lunboImages[i] and lunboUrls[i] come from the same JSON element, so
	 * one index derived from imageIndex picks a matching image and link.
	 */
	public String[] lunboImages = new String[4];
	public String[] lunboUrls = new String[4];
	GestureDetector mGestureDetector;
	/**
	 * Backing list handed straight to MyAdapter, so rows that json2list appends show up after
	 * notifyDataSetChanged.
	 */
	List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	/**
	 * Page number for the next scroll load; BindData raises it from 1 to 2 once the first page is
	 * bound.
	 */
	private int curPage = 1;
	private Boolean end = false;
	/**
	 * Message codes for handler; LOADED is also the value getData returns.
	 */
	private final int LOAD = 0;
	private final int LOADED = 2;
	RemoteImageHelper lazyImageHelper = new RemoteImageHelper();
	RemoteImageSwitcherHelper lazyImageSwitcherHelper = new RemoteImageSwitcherHelper();
	/**
	 * Unbounded counter moved by flings and by the timer; the shown slot is imageIndex % 4, moved
	 * into 0..3 when negative.
	 */
	int imageIndex = 0;
	DownloadTask dTask;
	
	private Boolean startRequest = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		// Fetched on a worker thread, as the main thread may not use the network, and the list is
		// built once it is in. BindData adds the header only when this text equals "1"; a null
		// result from a failed fetch leaves the header out.
		new Thread() {
			public void run() {
				xlunbo = GetJson(lunbo);
				handler.post(new Runnable() {
					public void run() {
						bindList(url);
					}
				});
			}
		}.start();
		 Network.isNetworkAvailable(this);
		// Runs alongside the thread above, so the slot data and the first page may arrive in
		// either order.
		getLunboJson(lunboUrl);
		bindButton();
	
		
	}
	
	/**
	 * Fetches the slot JSON without blocking; a parse failure is swallowed, and slots stop being
	 * filled at the failing element.
	 */
	private void getLunboJson(String JsonUrl) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(JsonUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				try {
					lunbojson2List(response);
				} catch (Exception e) {

				}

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
	 * Element key fills slot key, so elements are read in order into the four fixed slots; with
	 * fewer than four, the remaining slots keep their earlier values, null at first.
	 */
	private void lunbojson2List(String jsonStr) throws JSONException {
		JSONArray jsonArray = new JSONArray (jsonStr);
		int jsonSize = jsonArray.length();
		 for (int key = 0; key < jsonSize; key++) {
			JSONObject jsonObj = jsonArray.getJSONObject(key);
			lunboImages[key] = (String) jsonObj.get("pic_url");
			lunboUrls[key] = (String) jsonObj.get("url");
			
		}
		
		
		
	}
	
	/**
	 * Four buttons open other screens with a fade transition; button2 gets a different background
	 * and no listener.
	 */
	private void bindButton() {

		Button btn1 = (Button) findViewById(R.id.button1);
		btn1.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, MiaoActivity.class);
				startActivity(intent);
				// 增加进入Activity时的动画
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		
		Button btn2 = (Button) findViewById(R.id.button2);
		btn2.setBackgroundResource(R.drawable.jiu_xuanze);
		
		Button btn3 = (Button) findViewById(R.id.button3);
		btn3.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, ShijiuActivity.class);
				startActivity(intent);
				// 增加进入Activity时的动画
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		
		Button btn4 = (Button) findViewById(R.id.button4);
		btn4.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, ChaoActivity.class);
				startActivity(intent);
				// 增加进入Activity时的动画
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		
		Button btn5 = (Button) findViewById(R.id.button5);
		btn5.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, YugaoActivity.class);
				startActivity(intent);
				// 增加进入Activity时的动画
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		
	}
	
	private void bindList(String Url) {
		AsyncHttpClient client = new AsyncHttpClient();
		// The loopj handler delivers these callbacks on the thread that created it, here the UI
		// thread, so BindData may touch views.
		client.get(Url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				try {
					json2list(response);
				} catch (Exception e) {

				}
				// Runs even if parsing failed, so the list, footer and scroll listener are still
				// set up, possibly with no rows.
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
	
	/**
	 * Maps each JSON element to a row of display strings and returns the element count. A
	 * JSONException on a later element leaves the rows already added in data and counted.
	 */
	private int json2list(String jsonStr) throws JSONException {
		JSONArray jsonArray = new JSONArray (jsonStr);
		int jsonSize = jsonArray.length();
		// count is a running total of the rows added across pages. The scroll listener compares
		// it with the last visible position to decide when to page.
		 for (int key = 0; key < jsonSize; key++) {
			JSONObject jsonObj = jsonArray.getJSONObject(key);
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("num_iid", (String) jsonObj.get("num_iid"));
			item.put("title", StringSub((String) jsonObj.get("title"), 23));
			item.put("origin_price", "￥" + (String) jsonObj.get("origin_price"));
			item.put("deal_num", "销量:" + (String) jsonObj.get("deal_num"));
			// e.g. now_price "9.9" and discount "5" give "9.9包邮/5折".
			item.put("now_price", (String) jsonObj.get("now_price") + "包邮/"  
					+ jsonObj.get("discount") + "折");
			item.put("pic_url", (String) jsonObj.get("pic_url"));
			item.put("status", jsonObj.get("status").toString());
			data.add(item);
			count = count + 1;
		 }
		 return jsonSize;
		}
	
	
	/**
	 * e.g. a 30-character title with num 23 becomes its first 23 characters plus "...", 26 in all;
	 * a title of 23 characters or fewer is returned as is.
	 */
	private String StringSub(String str, int num) {
		if (str.length() > num) {
			return str.substring(0, num) + "...";
		}
		return str;
	}
	 
	/**
	 * Builds the list once the first page is parsed. The header and its image switcher are set up,
	 * and the rotation task started, even when the header is not added.
	 */
	private void BindData() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view2 = inflater.inflate(R.layout.lunbo, null);
		listHeader = (RelativeLayout) view2.findViewById(R.id.list_header);
		imgSwitcher = (ImageSwitcher) view2.findViewById(R.id.imgSwitcher);
		ImageSwitcherDataBind();
		View view = inflater.inflate(R.layout.list_footer, null);
		listFooter = (RelativeLayout) view.findViewById(R.id.list_footview);
		listFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {


			}

		});

		ListView listView = (ListView) findViewById(android.R.id.list);
		adapter = new MyAdapter(this);
		// Header and footer are added before setAdapter, which ListView required on older Android
		// versions.
		listView.addFooterView(listFooter);
		
		if ("1".equals(xlunbo)) {
			listView.addHeaderView(listHeader);
		}
		listView.setAdapter(adapter);
		curPage = curPage + 1;
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// lastItem counts the header, so with a header the load fires once the last row is
				// visible, and without one only once the footer is; e.g. count 20 with header puts
				// rows at 1..20, and lastItem 20 is enough.
				if (lastItem >= count && scrollState == SCROLL_STATE_IDLE) {
					// 如果是自动加载,可以在这里放置异步加载数据的代码
					if (!end && !startRequest) {
						// Set here, before LOAD is sent, and reset by LOADED, so that further
						// idle-scroll events don't start parallel loads.
						startRequest = true;
						handler.sendEmptyMessage(LOAD);

					}
				} else if (firstItem == 0) {
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 1;
				firstItem = firstVisibleItem;
			}
		});
	}
	
	/**
	 * The factory is set first, since ImageSwitcher builds its two child ImageViews from it before
	 * any image can be shown.
	 */
	private void ImageSwitcherDataBind() {
		imgSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

			@Override
			public View makeView() {
				// 实例化ImageView对象
				ImageView imageView = new ImageView(MainActivity.this);
				// 设置缩放类型
				imageView.setBackgroundColor(0xff0000);
				imageView.setScaleType(ImageView.ScaleType.FIT_START);

				imageView.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
				return imageView;

			}
		});
		
		
		lazyImageSwitcherHelper.loadImage(imgSwitcher, lunboImages[0]);
		mGestureDetector = new GestureDetector (this, new MyGestureListener());
		// Every touch goes to the gesture detector, and returning true keeps the switcher
		// receiving the rest of the gesture, so flings and taps are seen even though onDown
		// returns false.
		imgSwitcher.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		});
		
			dTask = new DownloadTask(); 
			// THREAD_POOL_EXECUTOR lets this endless task run without holding up AsyncTasks queued
			// on the default serial executor.
			dTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 100);
	}
	
	
	/**
	 * ArrayAdapter over the shared data list; each row's views are filled by hand from the item's
	 * map.
	 */
	class MyAdapter extends ArrayAdapter<HashMap<String, String>> {

		public MyAdapter(Context context) {
			super(context, R.layout.list_item, R.id.num_iid, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super.getView writes the map's toString into num_iid, which the setText below
			// replaces.
			View view = super.getView(position, convertView, parent);

			final HashMap<String, String> record = getItem(position);
			TextView origin_price = (TextView) view.findViewById(R.id.origin_price);
			TextView num_iid = (TextView) view.findViewById(R.id.num_iid);
			TextView now_price = (TextView) view.findViewById(R.id.now_price);
			ImageView imageView = (ImageView) view.findViewById(R.id.pic);

			num_iid.setText(record.get("num_iid"));
			origin_price.setText(record.get("origin_price"));
			now_price.setText(record.get("now_price"));
			lazyImageHelper.loadImage(imageView, record.get("pic_url") + "_100x100.jpg", true);

			// 为title TextView赋值
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(record.get("title"));
			
			TextView deal_num = (TextView) view.findViewById(R.id.deal_num);
			deal_num.setText(record.get("deal_num"));
			
			TextView status = (TextView) view.findViewById(R.id.status);
			status.setText(record.get("status"));
			
			// Network state is checked at tap time; the detail screen gets an address built from
			// this row's num_iid under the "url" extra.
			view.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (!Network.isNetworkAvailable(MainActivity.this)) {
						Toast.makeText(getApplicationContext(), "网络不可用",
								Toast.LENGTH_SHORT).show();
					} else {
					String detailUrl = "http://go.redirect.example/go.php?id=" + record.get("num_iid");
					Intent taobaoIntent = new Intent(MainActivity.this,detailView.class);
					taobaoIntent.putExtra("url", detailUrl);
					startActivity(taobaoIntent);
					}
				}

			});

			return view;
		}
	}
	/**
	 * Created as a field on the UI thread, so handleMessage runs there and may change views and
	 * the shared paging state.
	 */
	private Handler handler = new Handler() {
		// Written by the worker thread and read right after to choose the delayed message.
		private int status;

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD:
				// Together with the check in LOADED, scroll loading covers pages 2 through 10 at
				// most.
				if (curPage < 11) {
				new Thread() {
					public void run() {
						status = getData();
						// getData always returns LOADED, so the LOADED case runs about a second
						// later whether or not the request succeeded.
						handler.sendEmptyMessageDelayed(status, 1000);
					}
				}.start();
			}
				break;

			case LOADED:
				// e.g. LOADED moving curPage from 10 to 11 sets end and hides the footer, so no
				// further loads start.
				curPage++;
				if (curPage > 10) {
					end = true;
					listFooter.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				// 设置状态为初始状态
				startRequest = false;
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Runs on the worker thread. It fetches the page, then appends it to data and tells the
	 * adapter at once on the UI thread, so that no layout sees rows the adapter was not told of.
	 * It returns LOADED even when the JSON fails to parse. An empty page ends paging, and a failed
	 * fetch steps curPage back, so that the next scroll asks for the same page again.
	 */
	private int getData() {
		// Blocks this worker thread until the page arrives or the request fails.
		final String json = GetJson(url  + "&p=" + curPage);
		handler.post(new Runnable() {
			public void run() {
				if (json == null) {
					curPage--;
				}
				try {
					int getNum = json2list(json);
					if (getNum==0) {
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
	  * Blocking GET that returns the whole body or null; it must be called off the UI thread.
	  */
	 public String GetJson(String getUrl) {
		URL url;
		String result = null;
		HttpURLConnection conn = null;
		InputStreamReader isr = null;
		try {
			try {
				// A malformed URL returns null before any connection is opened, so the finally
				// block has nothing to release.
				url = new URL(getUrl);
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}

			try {
				conn = (HttpURLConnection) url.openConnection();
				// HttpURLConnection.getInputStream throws for HTTP error statuses, so those also
				// end in the catch below and return null.
				isr = new InputStreamReader(conn.getInputStream());
				@SuppressWarnings("resource")
				BufferedReader reader = new BufferedReader(isr);
				StringBuffer sb = new StringBuffer();
				String line = null;
				// readLine drops line terminators, so lines are joined with no separator: a body
				// of "[1,\n2]" comes back as "[1,2]".
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				result = sb.toString();
				return result;
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}

			
		} finally {
			// Runs on every return path, releasing the connection and reader after the body is
			// read or the read fails.
			if (conn != null)
				conn.disconnect();

			if (isr != null)
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
			
	}
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the carousel timer, which would otherwise run on after the screen is gone.
		if (dTask != null) {
			dTask.cancel(true);
		}
	}

	 @Override
		public void onResume() {
		    super.onResume();
		    // Paired with the onPause call, so the analytics agent sees each period this screen is
		    // in front.
		    MobclickAgent.onResume(this); 
		}
		@Override
		public void onPause() {
		    super.onPause();
		    MobclickAgent.onPause(this); 
		}
	
	
	/**
	 * Only flings and single taps act; the other callbacks return false or do nothing.
	 */
	private class MyGestureListener  implements GestureDetector.OnGestureListener {  
		  
        @Override  
        public boolean onDown(MotionEvent e) {  
            return false;  
        }  

        @Override  
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
                float velocityY) {  
            // A rightward fling steps back one slot and a leftward one steps forward, each setting
            // mirrored Rotate3D animations on the switcher before the new image is loaded.
            if(velocityX>0){ 
            	
    	        float centerX = imgSwitcher.getWidth() /2.0f;  
    	        float centerY = imgSwitcher.getHeight() /2.0f;  
    	        int duration = 500;  
    	   
    	        Rotate3D rdin = new Rotate3D(-75, 0, 0, centerX, centerY);  
    	        rdin.setDuration(duration);  
    	        rdin.setFillAfter(true);  
    	        imgSwitcher.setInAnimation(rdin);  
    	        Rotate3D rdout = new Rotate3D(15, 90, 0, centerX, centerY);  
    	        rdout.setDuration(duration);  
    	        rdout.setFillAfter(true);  
    	        imgSwitcher.setOutAnimation(rdout); 
            	
                imageIndex--;
                // Java's % keeps the sign, so a negative result needs +4: imageIndex -1 gives p -1
                // and slot 3, and -6 gives p -2 and slot 2.
                int p = imageIndex % 4;
                if (p >= 0) {
					lazyImageSwitcherHelper.loadImage(imgSwitcher, lunboImages[p]);
				} else {
					int k = p + 4;
					lazyImageSwitcherHelper.loadImage(imgSwitcher, lunboImages[k]);
				}
                 
            }  
            if(velocityX<0){ 
            	
    	        float centerX = imgSwitcher.getWidth() /2.0f;  
    	        float centerY = imgSwitcher.getHeight() /2.0f;  
    	        int duration = 500;  
    	   
    	        Rotate3D rdin = new Rotate3D(75, 0, 0, centerX, centerY);  
    	        rdin.setDuration(duration);  
    	        rdin.setFillAfter(true);  
    	        imgSwitcher.setInAnimation(rdin);  
    	        Rotate3D rdout = new Rotate3D(-15, -90, 0, centerX, centerY);  
    	        rdout.setDuration(duration);  
    	        rdout.setFillAfter(true);  
    	        imgSwitcher.setOutAnimation(rdout); 
    	        imageIndex++;
                int p = imageIndex % 4;
                if (p >= 0) {
					lazyImageSwitcherHelper.loadImage(imgSwitcher, lunboImages[p]);
				} else {
					int k = p + 4;
					lazyImageSwitcherHelper.loadImage(imgSwitcher, lunboImages[k]);
				}
                 
            }  
            // The fling is consumed even when velocityX is 0, which changes nothing.
            return true;  
        }  

		@Override  
        public void onLongPress(MotionEvent e) {  
        }  

        @Override  
        public boolean onScroll(MotionEvent e1, MotionEvent e2,  
                float distanceX, float distanceY) {  
            return false;  
        }  

		@Override  
        public void onShowPress(MotionEvent e) {  
        }  

		@Override  
        public boolean onSingleTapUp(MotionEvent e) {  
            if (!Network.isNetworkAvailable(MainActivity.this)) {
    			Toast.makeText(getApplicationContext(), "网络不可用",
    					Toast.LENGTH_SHORT).show();
                } else {
                	// imageIndex is the slot currently shown, computed the same way as in onFling.
                	// A slot holding the "javascript:void(0)" placeholder opens nothing.
                	int p = imageIndex % 4;
                	if (p >= 0) {
    					if (!"javascript:void(0)".equals(lunboUrls[p])) {
    					Intent intent = new Intent(MainActivity.this, detailView.class);
    		            intent.putExtra("url", lunboUrls[p]);
    		            startActivity(intent);
    					}
    				} else {
    					int k = p + 4;
    					if (!"javascript:void(0)".equals(lunboUrls[k])) {
    					Intent intent = new Intent(MainActivity.this, detailView.class);
    		            intent.putExtra("url", lunboUrls[k]);
    		            startActivity(intent);
    					}
    				}
                }
            return true;  
        }  

    }  
	
	/**
	 * Background timer whose publishProgress calls reach onProgressUpdate on the UI thread, where
	 * the image switcher is advanced.
	 */
	class DownloadTask extends AsyncTask<Object,Object,Object> {  
	    //this method will be running on background thread so don't update UI from here  
	    @Override
	    protected Object doInBackground(Object... arg0) {  
		    // 每5秒触发一次轮播切换
		    for(int i=0; i< Integer.MAX_VALUE && !isCancelled(); i++)                                      
		    {                                                                            
		        // An interrupt is only printed. The loop ends once onDestroy has cancelled the task.
		        try {                                                                    
		            Thread.sleep(5000);
		        }                                                                        
		        catch(InterruptedException e) 
		        {                                                                        
		            e.printStackTrace();                                                 
		        }                                                                        
		        // The progress values are never read; the call only triggers onProgressUpdate.
		        publishProgress(null);
		    }                                         

	    return null;  
	    } 
	    
	    @Override  
	    protected void onProgressUpdate(Object... values) {  
	        // Same forward step as a leftward fling and the same imageIndex, so the timer carries
	        // on from wherever the user left the switcher.
	        super.onProgressUpdate(values);  
	   
	        float centerX = imgSwitcher.getWidth() /2.0f;  
	        float centerY = imgSwitcher.getHeight() /2.0f;  
	        int duration = 500;  
	   
	        Rotate3D rdin = new Rotate3D(75, 0, 0, centerX, centerY);  
	        rdin.setDuration(duration);  
	        rdin.setFillAfter(true);  
	        imgSwitcher.setInAnimation(rdin);  
	        Rotate3D rdout = new Rotate3D(-15, -90, 0, centerX, centerY);  
	        rdout.setDuration(duration);  
	        rdout.setFillAfter(true);  
	        imgSwitcher.setOutAnimation(rdout);  
	        imageIndex++;
	        int p = imageIndex % 4;
	        if (p >= 0) {
				lazyImageSwitcherHelper.loadImage(imgSwitcher, lunboImages[p]);
			} else {
				int k = p + 4;
				lazyImageSwitcherHelper.loadImage(imgSwitcher, lunboImages[k]);
			}
	    }  
	    
	}
}
