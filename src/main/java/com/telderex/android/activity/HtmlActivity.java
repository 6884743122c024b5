/*
 * Shows a web page named by the intent's "url" extra under a title from its "title" extra, or
 * closes at once with a toast when the network check fails. Page script can call
 * htmlObj.shutdown(), which posts to a main-thread handler that runs onBackPressed, and followed
 * links load in the same WebView.
 */
package com.telderex.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.normal.HTTPHelper;
import com.telderex.android.normal.NormalActivity;

public class HtmlActivity extends NormalActivity {
	
	private WebView webView;
	private TextView titleTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// finish() is called without a content view, so none of the view setup below runs.
		if (!HTTPHelper.checkNetWorkStatus(HtmlActivity.this)){
			showToast("网络不可用");
			finish();
		}else{
			setContentView(R.layout.html_show);
			titleTextView=(TextView)findViewById(R.id.html_title_textview);
			webView = (WebView) findViewById(R.id.html_webview);
			// getExtras() is dereferenced without a check, so the intent must carry extras; a null
			// title leaves the layout's text.
			if(getIntent().getExtras().getString("title")!=null){
				titleTextView.setText(getIntent().getExtras().getString("title"));
			}
			
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setHorizontalScrollBarEnabled(false);//水平不显示 
			webView.setVerticalScrollBarEnabled(false); //垂直不显示 
			webView.addJavascriptInterface(new HtmlJavaScript(),"htmlObj");
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			if(getIntent().getExtras().getString("url")!=null){
				webView.loadUrl(getIntent().getExtras().getString("url"));
			}
			
			// Loading the URL itself and returning true keeps link navigation inside this WebView.
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
		}
	}
	
	/**
	 * WebView calls JavaScript interface methods off the main thread, so shutdown goes through
	 * this handler to run onBackPressed on the main thread; the message code is ignored.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message message) {
			onBackPressed();
		}
		
	};
	
	private class HtmlJavaScript{
		
		
		/**
		 * The annotation exposes this method to page script on Android 4.2 and above.
		 */
		@android.webkit.JavascriptInterface
		public void shutdown(){
			handler.sendEmptyMessage(4);
		}
		
	}
	
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.html_back_button:
			onBackPressed();
			break;
		}
	}
}
