/*
 * Callback that reports whether the XML download and parse succeeded.
 */
package com.ralvano.guichet.xml;

public interface ResponseCallback {
	void onSuccess(String result);

	/**
	 * Receives the exception message, or null when the download itself failed.
	 */
	void onFailure(String result);
}
