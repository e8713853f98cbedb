/*
 * Shows bodies grouped under one-letter header rows and lets a fast-scrolling list jump between
 * those letters. updateDatas walks the bodies in their given order and inserts a header string the
 * first time each letter appears. It records both where each header sits and which section each
 * row belongs to. getView then draws String items as headers and Body items as rows in the
 * adapter's locale. The section methods give useful answers only after updateDatas has filled
 * these indexes.
 */
package com.ralvano.guichet.design;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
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
import java.util.Locale;
import java.util.Set;

import lu.syvatix.deguichet.R;

public class BodiesListAdapterWithSections extends ArrayAdapter<Object> implements SectionIndexer {

	private Context context;
	private ArrayList<Object> data = null;
	private int layoutResourceId;
	private Boolean isNearBy;
	/**
	 * Maps each section letter to the list position of its header row.
	 */
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * Maps each list position, header or body, to its section index.
	 */
	private HashMap<Integer, Integer> positionToSectionIndexer;
    /**
     * Letters in the order their headers appear; null until updateDatas runs.
     */
    private String[] sections;
    private String locale;

	@SuppressLint("UseSparseArrays")
	public BodiesListAdapterWithSections(Context context,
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
		// Items are either a Body, drawn as a full row, or a header letter String, drawn with the
		// header layout.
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
			// Unlike the flat list, a distance of 0 still prints a formatted distance here.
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

		// The adapter is emptied first, and the new items are added only after the indexes and
		// sections are rebuilt, with one notification at the end.
		clear();

		ArrayList<Object> newDatas = new ArrayList<Object>();
		
		this.alphaIndexer.clear();
		this.positionToSectionIndexer.clear();
		
		int size = bodies.size();
		int alphaCount = 0;
		String countChar;
		
		for (int i = 0; i < size; i++) {
			
			// get first letter in each body and use it as an index
			countChar = bodies.get(i).getName().get(this.locale) ;
			// The first letter comes from the name in the adapter locale, then from the French
			// name, then "?" when both are missing or empty.
			if (countChar != null && !countChar.equals("")) {
				countChar = countChar.substring(0, 1);
			} else if (!bodies.get(i).getName().get("fr").equals("")) {
				countChar = bodies.get(i).getName().get("fr") ;
				countChar = countChar.substring(0, 1);
			} else {
				countChar = "?";
				Log.e("BodiesListAdapterWithSections", bodies.get(i).id + " has no name?????");
			}
			// Upper-casing with US rules puts names starting with a and A in one section.
			countChar = countChar.toUpperCase(Locale.US);

			// A new letter puts its header before the body. For Anna, Alba, Bern: header A at 0
			// (section 0), Anna at 1, Alba at 2, then header B at 3 (i=2 plus alphaCount 1), Bern
			// at 4. Each body sits at i plus the headers added so far and belongs to section
			// alphaCount - 1.
			if (!alphaIndexer.containsKey(countChar)) {
				// add letter to sections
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
		// An index past the last section, or a call made before any sections exist, jumps to
		// position 0.
		if (sections != null && sectionIndex < sections.length)
			return alphaIndexer.get(sections[sectionIndex]);
		else 
			return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Only positions recorded by the last updateDatas are valid. An unknown position gives
		// null, which cannot be unboxed to int.
		return positionToSectionIndexer.get(position);
	}

	@Override
	public Object[] getSections() {
		return sections;
	}
	
	/**
	 * Skips header strings and updates only the first matching Body in place, without a redraw.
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
