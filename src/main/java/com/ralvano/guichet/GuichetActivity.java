/*
 * An activity that only calls the base onCreate and sets no content.
 */
package com.ralvano.guichet;

import android.app.Activity;
import android.os.Bundle;

public class GuichetActivity extends Activity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
