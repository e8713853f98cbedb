package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for the Google Maps map object (a renderer from Google Play services, not available
 * here). Each marker is shown as a line of text, "title (latitude, longitude)", in the fragment's
 * view.
 */
public class GoogleMap {

	TextView view;
	final StringBuilder markers = new StringBuilder();

	public void addMarker(MarkerOptions options) {
		markers.append(options.getTitle()).append(" (").append(options.getPosition().latitude).append(", ")
				.append(options.getPosition().longitude).append(")\n");
		if (view != null) {
			view.setText(markers);
		}
	}
}
