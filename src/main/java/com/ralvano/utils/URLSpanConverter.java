/*
 * Turns a URLSpan into a CustomClickableSpan, giving every span this converter makes the same
 * listener.
 */
package com.ralvano.utils;

import android.text.style.URLSpan;

import com.ralvano.guichet.DetailActivity;

public class URLSpanConverter implements RichTextUtils.SpanConverter<URLSpan, CustomClickableSpan> {

	private DetailActivity.OpeningHoursClickListener onClickListener;

	public URLSpanConverter(DetailActivity.OpeningHoursClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public CustomClickableSpan convert(URLSpan span) {
		// Only the URL is carried over from the original span.
		return new CustomClickableSpan(span.getURL(), onClickListener);
	}

}
