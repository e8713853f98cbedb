/*
 * Reads the serialized Body from the intent and drops a marker at its coordinates, titled with its
 * name in the device language. It keeps the body so that the directions handler can reuse it.
 */
package com.ralvano.guichet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralvano.guichet.model.Body;

import lu.syvatix.deguichet.R;

/**
 * Shows the position of the body passed in the "body" extra, with directions to it.
 */
public class MapActivity extends Activity {

	private Body body;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		body = (Body) getIntent().getSerializableExtra("body");
		// The language code of the current locale, such as "fr", picks which name the marker
		// shows.
		String name = body.getName(getApplication().getResources().getConfiguration().locale.getLanguage());
		((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap()
				.addMarker(new MarkerOptions().position(new LatLng(body.latitude, body.longitude)).title(name));
	}

	public void directionsButton(View view) {
		// The coordinates are appended as plain doubles, so latitude 49.6 and longitude 6.13 give
		// daddr=49.6,6.13.
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://maps.google.com/maps?daddr=" + body.latitude + "," + body.longitude)));
	}
}
