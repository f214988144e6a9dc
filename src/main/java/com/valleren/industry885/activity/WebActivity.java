/*
 * Opens a standalone web page. The intent's linkUrl is loaded in a JavaScript-enabled WebView
 * under a top bar titled with modularName. A loading indicator is shown from each page start until
 * that page finishes.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.LoadView;
import com.valleren.industry885.widget.TopBar;

/**
 * 独立的网页浏览页：标题为modularName，载入linkUrl
 */
public class WebActivity extends Activity {
	private LoadView view_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ind_web_layout);
		String linkUrl = getIntent().getStringExtra("linkUrl");
		String modularName = getIntent().getStringExtra("modularName");

		TopBar topbar = (TopBar) findViewById(R.id.topbar);
		// The top bar uses fixed back-item and type values instead of a parsed page config.
		new TopBarUtil(false, 2, topbar, modularName, null, this, IndustryApplication
				.getInstance().getTemplateId(), true, 1).showConfig();

		view_loading = (LoadView) findViewById(R.id.loadView);
		// The indicator starts hidden; onPageStarted shows it.
		view_loading.close();

		WebView webView = (WebView) findViewById(R.id.myWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		// The custom client also keeps navigation inside this WebView, so each followed link turns
		// the indicator on and off again.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				view_loading.loading();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				view_loading.close();
			}
		});
		webView.loadUrl(linkUrl);
	}
}
