package com.ralvano.guichet.design;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class GuichetWebView extends WebViewClient {

	private String inAppNavURL;
	
	/**
	 * Launches an external browser on every link, except for the specified
	 * uri
	 * @param interneNavURL
	 */
	public GuichetWebView(String interneNavURL) {
		this.inAppNavURL = interneNavURL;
	};

    @Override  
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	boolean result;
    	
    	Uri u = Uri.parse(url);
    	if (u.getHost() != null && u.getHost().equals(inAppNavURL)) {
    		result = false;
    	} else {
    	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	    // A link that no installed app opens is dropped.
    	    try {
    	        view.getContext().startActivity(intent);
    	    } catch (ActivityNotFoundException e) {
    	    }
    		// Returning true tells the WebView this URL is handled and must not load in place.
    		result = true;
    	}
    	
    	return result;
    }  
}
