package com.ralvano.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;

public class RichTextUtils {

	/**
	 * Returns a copy of the text in which each span of the given class is replaced by its
	 * converted span, over the same range and with the same flags.
	 */
	public static <A, B> Spannable replaceAll(Spanned original, Class<A> sourceType, SpanConverter<A, B> converter) {
		SpannableString result = new SpannableString(original);
		for (A span : result.getSpans(0, result.length(), sourceType)) {
			int start = result.getSpanStart(span);
			int end = result.getSpanEnd(span);
			int flags = result.getSpanFlags(span);
			result.removeSpan(span);
			result.setSpan(converter.convert(span), start, end, flags);
		}
		return result;
	}

	public interface SpanConverter<A, B> {
		B convert(A span);
	}
}
