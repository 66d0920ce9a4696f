package com.example.youhuishe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 商品详情页：在WebView中打开传入的url
 */
public class detailView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail_web);
		WebView webView = (WebView) findViewById(R.id.webView1);
		// 链接和跳转都留在WebView中打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * A page opened from a push has nothing of the app behind it, so leaving it goes to
	 * MainActivity.
	 */
	@Override
	public void onBackPressed() {
		// The constant comes first, so a missing type extra compares false instead of throwing.
		if ("push".equals(getIntent().getStringExtra("type"))) {
			startActivity(new Intent(this, MainActivity.class));
		}
		// Still runs after MainActivity starts, so this page finishes and is not left behind it.
		super.onBackPressed();
	}
}
