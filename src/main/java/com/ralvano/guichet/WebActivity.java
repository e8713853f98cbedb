package com.ralvano.guichet;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.ralvano.guichet.design.GuichetWebView;

import lu.syvatix.deguichet.R;

/**
 * Web tab: the website, whose own links stay inside while others open in the browser.
 */
public class WebActivity extends Activity {

	private static final String HOST = "www.guichet.public.lu";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.setWebViewClient(new GuichetWebView(HOST));
		webView.loadUrl("http://" + HOST + "/");
	}
}
