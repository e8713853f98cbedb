package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Google Maps fragment (a map renderer from Google Play services, not available
 * here). It draws no map: its view lists the markers put on it as text.
 */
public class MapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map.view = new TextView(inflater.getContext());
		map.view.setText(map.markers);
		return map.view;
	}

	public GoogleMap getMap() {
		return map;
	}
}
