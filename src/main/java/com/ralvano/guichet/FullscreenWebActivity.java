/*
 * Inflates its layout and loads into the layout's WebView the URL string carried by the starting
 * intent, with no WebViewClient or settings applied.
 */
package com.ralvano.guichet;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import lu.syvatix.deguichet.R;

/**
 * Shows the page of its "url" extra.
 */
public class FullscreenWebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_web);

		((WebView) findViewById(R.id.webView)).loadUrl(getIntent().getStringExtra("url"));
	}
}
