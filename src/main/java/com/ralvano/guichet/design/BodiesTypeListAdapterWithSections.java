/*
 * Groups bodies under header rows named after each body's full type text, in the adapter's locale
 * or else French, and lets a fast-scrolling list jump between types. updateDatas builds the mixed
 * list of header strings and bodies in the bodies' given order and fills the header-position and
 * position-to-section maps that the SectionIndexer methods read. getView draws Strings as headers
 * and Bodies as detail rows.
 */
package com.ralvano.guichet.design;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralvano.guichet.model.Body;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

import lu.syvatix.deguichet.R;

public class BodiesTypeListAdapterWithSections extends ArrayAdapter<Object> implements SectionIndexer {

	private Context context;
	private ArrayList<Object> data = null;
	private int layoutResourceId;
	private Boolean isNearBy;
	private HashMap<String, Integer> alphaIndexer;
	private HashMap<Integer, Integer> positionToSectionIndexer;
    private String[] sections;
    private String locale;

	@SuppressLint("UseSparseArrays")
	public BodiesTypeListAdapterWithSections(Context context,
			int layoutResourceId, ArrayList<Object> data, String locale, Boolean isNearBy) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.isNearBy = isNearBy;
		this.locale = locale;
		System.out.println("data size: " + data.size());
		alphaIndexer = new HashMap<String, Integer>();
		positionToSectionIndexer = new HashMap<Integer, Integer>();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View row;
		// A Body gets the full row layout; any other item is taken to be a type String and drawn
		// as a header.
		if (data.get(position) instanceof Body) {
			row = inflater.inflate(layoutResourceId, parent,
					false);

			BodyHolder holder = new BodyHolder();
			holder.textView1 = (TextView) row.findViewById(R.id.textView1);
			holder.textView2 = (TextView) row.findViewById(R.id.textView2);
			holder.textView3 = (TextView) row.findViewById(R.id.textView3);
			row.setTag(holder);

			Body b = (Body)data.get(position);
			holder.textView1.setText(b.getName(this.locale));
			holder.textView2.setText(b.getService(this.locale));

			holder.textView3.setText("");
			// Nearby mode always prints the distance divided by 1000 for the kilometres format,
			// even when the distance is 0.
			if (isNearBy) {
				String nearbyKilimeters = context
						.getString(R.string.nearbyInKilometersFormat);
				holder.textView3.append(String.format(
						nearbyKilimeters, (b.distance / 1000d))
						+ " - ");
			}
			if (b.zipcode != null) {
				holder.textView3.append(b.zipcode + " - ");
			}
			if (b.city != null) {
				holder.textView3.append(b.city);
			}
		} else {
			row = inflater.inflate(R.layout.list_bodies_header,
					parent, false);

			String letter = (String) data.get(position);
			TextView v = (TextView) row.findViewById(R.id.letterTextView);
			v.setText(letter);
		}

		return row;
	}

	public class BodyHolder {
		TextView textView1;
		TextView textView2;
		TextView textView3;
	}
	
	public void updateDatas(ArrayList<Body> bodies) {

		clear();

		ArrayList<Object> newDatas = new ArrayList<Object>();
		
		this.alphaIndexer.clear();
		this.positionToSectionIndexer.clear();
		
		int size = bodies.size();
		int alphaCount = 0;
		String countChar;
		
		for (int i = 0; i < size; i++) {
			// use the type of each body as its section, falling back to french
			
			if (bodies.get(i).type.containsKey(this.locale) && bodies.get(i).type.get(this.locale) != null && !bodies.get(i).type.get(this.locale).equals("")) {
				countChar = bodies.get(i).type.get(this.locale);
			} else if (bodies.get(i).type.containsKey("fr") && bodies.get(i).type.get("fr") != null && !bodies.get(i).type.get("fr").equals("")) {
				countChar = bodies.get(i).type.get("fr");
			} else {
				countChar = "?";
			}

			// With types Office, Office, School: header Office at 0, the bodies at 1 and 2, header
			// School at 3 (i=2 plus one earlier header), the body at 4. Each body maps to the
			// latest header's section, alphaCount - 1.
			if (!alphaIndexer.containsKey(countChar)) {
				// add type to sections
				newDatas.add(countChar);
				positionToSectionIndexer.put(i + alphaCount, alphaCount);
				alphaIndexer.put(countChar, i + alphaCount);
				alphaCount++;
			}

			newDatas.add(bodies.get(i));
			positionToSectionIndexer.put(i + alphaCount, alphaCount - 1);

		}

		Set<String> sectionLetters = alphaIndexer.keySet();
		// create a list from the set to sort
		ArrayList<String> sectionList = new ArrayList<String>(
				sectionLetters);
		// Sections keep the order of their headers in the list, so that they match
		// positionToSectionIndexer's numbering however the bodies came sorted.
		Collections.sort(sectionList, new Comparator<String>() {
			public int compare(String s1, String s2) {
				return alphaIndexer.get(s1).compareTo(alphaIndexer.get(s2));
			}
		});
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);

		for (Object newData : newDatas) {
			add(newData);
		}

		notifyDataSetChanged();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Returns the header position of the section, or 0 for an index past the end or before any
		// update.
		if (sections != null && sectionIndex < sections.length)
			return alphaIndexer.get(sections[sectionIndex]);
		else 
			return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Valid only for positions stored by the last updateDatas. Any other position yields null
		// and fails when unboxed.
		return positionToSectionIndexer.get(position);
	}

	@Override
	public Object[] getSections() {
		return sections;
	}
	
	public void updateBookmarkedBody(String bodyId, int bookmarked) {
		// Header strings are skipped. Only the first body with a matching id is changed, and the
		// list is not notified.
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
