/*
 * Shows a fixed help web page in a WebView with JavaScript on, zoom controls on, and file and
 * content access off. The custom client loads each clicked link in the same view, and the back key
 * first steps back through that page history. Only when the history is empty do the back key and
 * the back view close the activity through Util.closeActivity.
 */
package com.norrorix.ly.store.a.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.utils.Util;

/**
 * @Description 帮助页面
 * 
 */
public class UserHelpActivity extends Activity implements View.OnClickListener {

	private RelativeLayout mBack_View;
	private TextView mTitle_Text;
	private WebView mWeb_View;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_helper);

		initUI();

		addEventListener();
		
	}


	//--------------------------------------------------------------------
	//-#
	//-#初始化UI
	//-#
	//--------------------------------------------------------------------
	@SuppressLint("SetJavaScriptEnabled")
	private void initUI() {

		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_help_str);

		mWeb_View = (WebView) findViewById(R.id.web_view);

		// 启用JavaScript
		WebSettings webSettings = mWeb_View.getSettings();
		// The help page gets JavaScript, but file and content access are turned off for it.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setAllowContentAccess(false);
		webSettings.setBuiltInZoomControls(true);

		// 加载需要显示的网页
		mWeb_View.loadUrl("http://www.appserver.example:8889/startly.html");

		// 设置Web视图
		mWeb_View.setWebViewClient(new webViewClient());
	}

	
	private void addEventListener() {

		mBack_View.setOnClickListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Inflates R.menu.main into the options menu.
		return true;
	}

	//--------------------------------------------------------------------
	//-#
	//-#重写方法 
	//-#
	//--------------------------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the WebView has history, back only goes to the previous page and the event is
		// consumed by returning true.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWeb_View.canGoBack()) {
			mWeb_View.goBack();
			return true;
		}
		// With no history left, back closes the screen through onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}

	//--------------------------------------------------------------------
	//-#
	//-#WebView
	//-#
	//--------------------------------------------------------------------
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL in the same view and returning true keeps link clicks inside this
			// WebView instead of handing them to another app.
			view.loadUrl(url);
			return true;
		}
	}

}
