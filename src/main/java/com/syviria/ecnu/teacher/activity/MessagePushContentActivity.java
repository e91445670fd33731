/*
 * Shows a pushed message page in a WebView, loading the URL passed as the "MessageUrl" intent
 * extra. Links followed inside the page load in the same WebView, and a progress bar tracks
 * loading and hides at 100. The result is set to RESULT_OK in onCreate, on the back button and in
 * onDestroy, so the caller sees OK however the screen closes.
 */
package com.syviria.ecnu.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.syviria.ecnu.teacher.R;

public class MessagePushContentActivity extends BaseActivity {
	private String mMessageUrl = null;
	private WebView mMessageWebView = null;
	private ImageView mImageBack = null;
	private ProgressBar mProgressbar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK);
		setContentView(R.layout.activity_message_content_push_layout);
		initView();
		setListener();
	}

	private void initView() {
		mMessageWebView = (WebView) findViewById(R.id.wv_ack_msg_content);
		mMessageUrl = getIntent().getStringExtra("MessageUrl");
		mImageBack = (ImageView) findViewById(R.id.iv_back);
		mProgressbar = (ProgressBar) findViewById(R.id.website_progress);

		// JavaScript and DOM storage are on for the page; saving passwords and file access are
		// off.
		mMessageWebView.getSettings().setJavaScriptEnabled(true);
		mMessageWebView.getSettings().setBuiltInZoomControls(true);
		mMessageWebView.getSettings().setDomStorageEnabled(true);
		mMessageWebView.getSettings().setPluginState(
				WebSettings.PluginState.ON);
		mMessageWebView
				.getSettings()
				.setLayoutAlgorithm(
						WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// A wide viewport with overview mode fits the page width to the screen when it loads.
		mMessageWebView.getSettings().setUseWideViewPort(true);
		mMessageWebView.getSettings().setLoadWithOverviewMode(true);
		mMessageWebView.getSettings().setSavePassword(false);
		mMessageWebView.getSettings().setAllowFileAccess(false);

		mMessageWebView.loadUrl(mMessageUrl);
		mMessageWebView.setWebViewClient(new MessageWebViewClient());
		mMessageWebView.setWebChromeClient(new CustomWebChromeClient());
	}

	private void setListener() {
		mImageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMessageWebView != null) {
			mMessageWebView.loadUrl("");
		}
		setResult(RESULT_OK);
	}

	private class MessageWebViewClient extends WebViewClient {
		/**
		 * Loading the URL here and returning true keeps navigation inside this WebView instead of
		 * handing it to another app.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	private class CustomWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (newProgress == 100) {
				mProgressbar.setVisibility(View.GONE);
			} else {
				// Shows the bar again when a later navigation starts after an earlier page hid it
				// at 100.
				if (mProgressbar.getVisibility() == View.GONE)
					mProgressbar.setVisibility(View.VISIBLE);
				mProgressbar.setProgress(newProgress);
			}
		}
	}
}
