/*
 * Lists the bookmarked bodies in a sectioned adapter and opens DetailActivity for a tapped body.
 * The list is loaded once in onCreate and reloaded in full whenever an ACTION_MAIN broadcast
 * carries refresh_bookmarks. A text view is shown in place of an empty list.
 */
package com.ralvano.guichet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvano.guichet.db.DataProvider;
import com.ralvano.guichet.design.BodiesListAdapterWithSections;
import com.ralvano.guichet.model.Body;

import java.util.ArrayList;

import lu.syvatix.deguichet.R;

public class BookmarksActivity extends Activity {

	 private ListView lv;
	 private BodiesListAdapterWithSections adapter;
	 private DataProvider dataProvider;
	 private String locale;
	 private BroadcastReceiver mReceiver;
	 private TextView noBookmarksTextview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.activity_bookmarks);
        
        noBookmarksTextview = (TextView) findViewById(R.id.noBookmarksTextView);
        
        dataProvider = new DataProvider(this);
     
        // Any language other than English or German maps to French; this locale is passed to the
        // adapter and to DetailActivity.
        String lang_code = getApplication().getResources().getConfiguration().locale.getLanguage();
	    if (lang_code.equals("en")) {
	    	locale = "en";
		} else if (lang_code.equals("de")){
			locale = "de";
		} else {
			locale = "fr";
		}
	    
        // generate bodies adapter 
        lv = (ListView) findViewById(R.id.bodiesList);
	    
	    adapter = new BodiesListAdapterWithSections(this, R.layout.list_body_item,new ArrayList<Object>(), locale, false);
	    
	    lv.setAdapter(adapter);
	    
		 // attache to list
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
		    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
	    		// Rows that are not Body instances are ignored.
	    		if (adapter.getItem(position) instanceof Body) {
		    		// Start new activity :
				    Intent i = new Intent(getApplicationContext(), DetailActivity.class);
				    // Send the selected body to the DetailActivity :
				    i.putExtra("body", (Body) adapter.getItem(position));
				    i.putExtra("locale", locale);
				    startActivity(i);
	    		}
		    }
		});
	    // Loaded before the receiver is registered, so the first display does not wait for a
	    // broadcast.
	    refreshBookmarksList();
	    
	    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
        mReceiver = new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
                
        	  	Boolean should_refresh = intent.getBooleanExtra("refresh_bookmarks", false);
        	    if (should_refresh) {
        	    	// Re-queries the whole list rather than patching one body, so both added and
        	    	// removed bookmarks show.
        	    	refreshBookmarksList();
        	    }
          }
        };
        registerReceiver(mReceiver, intentFilter);
	 }
	
	private void refreshBookmarksList() {
		System.out.println("refrshing bookmarks...");
		dataProvider.open();
		// Bookmarks are always read with the French key, whatever locale onCreate resolved.
		ArrayList<Body> results = dataProvider.getBookmarkedBodies("fr");
		adapter.updateDatas(results);
		// The placeholder text shows only when the query returned no rows.
		if (results.size() > 0) {
			noBookmarksTextview.setVisibility(View.GONE);
		} else {
			noBookmarksTextview.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.bookmarks, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// stop filtering
		super.onDestroy();
		// Unregisters the receiver from onCreate so it is not kept after this activity ends.
		unregisterReceiver(mReceiver);
	}
	
	/**
	 * Replaces the contents of the adapter passed in, not necessarily this activity's own, then
	 * notifies it so the view redraws.
	 */
	public void updateBodiesList (ArrayList<Body> bodies, BodiesListAdapterWithSections adapter) {
			adapter.clear();
			adapter.addAll(bodies);
			adapter.notifyDataSetChanged();
			System.out.println(bodies.size() + " bodies added to the list");
	}
}
