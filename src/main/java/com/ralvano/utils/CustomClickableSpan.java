/*
 * A clickable text span that, when tapped, hands its stored URL to a listener and then runs that
 * listener's click handling.
 */
package com.ralvano.utils;

import android.text.style.ClickableSpan;
import android.view.View;

import com.ralvano.guichet.DetailActivity;

public class CustomClickableSpan extends ClickableSpan {
	
	private String url;
	
	private DetailActivity.OpeningHoursClickListener onClickListener;

	public CustomClickableSpan(String url, DetailActivity.OpeningHoursClickListener onClickListener) {
		this.url = url;
		this.onClickListener = onClickListener;
	}

	@Override
	public void onClick(View widget) {
		// Several spans can share one listener, so the URL must be set before onClick, or the
		// listener would act on another span's URL.
		this.onClickListener.setUrl(url);
		this.onClickListener.onClick(widget);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
