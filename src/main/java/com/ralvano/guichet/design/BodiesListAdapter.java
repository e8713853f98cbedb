/*
 * Shows a flat list of Body items, one freshly inflated row per item with a name, a service and a
 * location line. The name follows the language stored in shared preferences, the service always
 * shows the French value, and for nearby results the location line starts with a distance in
 * kilometres. updateDatas replaces the whole contents. updateBookmarkedBody changes one body's
 * flag in place.
 */
package com.ralvano.guichet.design;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvano.guichet.model.Body;

import java.util.ArrayList;

import lu.syvatix.deguichet.R;

public class BodiesListAdapter extends ArrayAdapter<Body> {

	private Context context;
	private ArrayList<Body> data = null;
	private int layoutResourceId;
	private Boolean isNearBy;

	public BodiesListAdapter(Context context, int layoutResourceId,
			ArrayList<Body> data, Boolean isNearBy) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.isNearBy = isNearBy;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is ignored; context must be an
		// Activity for this cast to work.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View row = inflater.inflate(layoutResourceId, parent, false);

		BodyHolder holder = new BodyHolder();
		holder.textView1 = (TextView) row.findViewById(R.id.textView1);
		holder.textView2 = (TextView) row.findViewById(R.id.textView2);
		holder.textView3 = (TextView) row.findViewById(R.id.textView3);
		row.setTag(holder);

		Body b = data.get(position);
		if (b.getName().containsKey("fr")) {
			holder.textView1.setText(b.getName().get("fr"));
		} else {
			holder.textView1.setText("?");
		}
		
		// get user preferred locale but fallback to french
		SharedPreferences settings = context.getSharedPreferences("com.ralvano.guichet", Context.MODE_PRIVATE);
		// Replaces the French name set just above with the name in the saved preferred language,
		// or in fr when no preference is stored.
		holder.textView1.setText(b.getName(settings.getString("preferredLanguage", "fr")));

		if (b.service.containsKey("fr")) {
			holder.textView2.setText(b.service.get("fr"));
		} else {
			holder.textView2.setText("?");
		}

		holder.textView3.setText("");
		if (isNearBy) {
			// A distance of exactly 0 adds no prefix. Otherwise the distance is divided by 1000
			// for the kilometres format, e.g. 2500 becomes 2.5, followed by a dash.
			if (b.distance == 0) {
				holder.textView3.append("");
			} else {
				String nearbyKilimeters = context
						.getString(R.string.nearbyInKilometersFormat);
				holder.textView3.append(String.format(nearbyKilimeters,
						(b.distance / 1000d))
						+ " - ");
			}
		}
		if (b.zipcode != null) {
			holder.textView3.append(b.zipcode + " - ");
		}
		if (b.city != null) {
			holder.textView3.append(b.city);
		}

		return row;
	}

	public class BodyHolder {
		TextView textView1;
		TextView textView2;
		TextView textView3;
	}

	/**
	 * Refills the adapter from bodies in their given order, then sends one change notification so
	 * the list redraws.
	 */
	public void updateDatas(ArrayList<Body> bodies) {

		clear();

		for (Body body : bodies) {
			add(body);
		}

		notifyDataSetChanged();
	}
	
	/**
	 * Sets the flag on the first body whose id equals bodyId and then stops. No change
	 * notification is sent, so a visible row shows the change only when it is drawn again.
	 */
	public void updateBookmarkedBody(String bodyId, int bookmarked) {
		for (Object object : data) {
        	if (object instanceof Body) {
				Body b = (Body) object;
        		if (b.id.equals(bodyId)) {
        			b.bookmarked = bookmarked;
        			break;
            	}
    		}
        }
	}

}
