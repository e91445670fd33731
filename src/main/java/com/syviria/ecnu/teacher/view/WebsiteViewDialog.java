package com.syviria.ecnu.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.syviria.ecnu.teacher.R;

/**
 * Shows a web page inside the app in a full-screen dialog, with a load progress bar and a close
 * button. Links open in the same view; back goes to the previous page, then closes.
 */
public class WebsiteViewDialog extends Dialog implements View.OnClickListener {
	private String mUrl = null;
	private WebView mWebView = null;
	private ProgressBar mProgressBar = null;

	public WebsiteViewDialog(Context context, String url) {
		super(context, R.style.Dialog_Transparent);
		mUrl = url;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_website_view_layout);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		findViewById(R.id.iv_back).setOnClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.website_progress);
		mWebView = (WebView) findViewById(R.id.wv_website);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
		mWebView.loadUrl(mUrl);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mWebView != null) {
			mWebView.onResume();
		}
	}

	@Override
	protected void onStop() {
		// 关闭时停止加载，避免页面在后台继续播放声音
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.onPause();
		}
		super.onStop();
	}
}
