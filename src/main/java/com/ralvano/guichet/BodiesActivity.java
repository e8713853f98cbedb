/*
 * Shows the stored bodies in one list view that switches between three adapters: an alphabetical
 * list with sections, a list grouped by type, and a nearby list. onCreate loads the bodies from
 * the data provider, fills all three adapters, and starts location updates only when the database
 * returned at least one body. Each location fix measures every body's distance, saves the
 * distances and reloads the nearby tab. Typing in the search box re-queries all three lists on a
 * background thread and applies the results on the UI thread. Bookmark broadcasts patch the
 * bookmarked flag in every adapter so the tabs agree.
 */
package com.ralvano.guichet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvano.guichet.db.DataProvider;
import com.ralvano.guichet.design.BodiesListAdapter;
import com.ralvano.guichet.design.BodiesListAdapterWithSections;
import com.ralvano.guichet.design.BodiesTypeListAdapterWithSections;
import com.ralvano.guichet.model.Body;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lu.syvatix.deguichet.R;

public class BodiesActivity extends Activity implements LocationListener{

	 private ListView lv;
	 public BodiesListAdapterWithSections adapter;
	 public BodiesListAdapter nearbyAdapter;
	 public BodiesTypeListAdapterWithSections typeAdapter;
	 private DataProvider dataProvider;
	 /**
	  * Set by the search box watcher and passed to every nearby query, including the ones that
	  * follow a location fix, so the nearby tab keeps the filter.
	  */
	 private String searchString = "";
	 private String locale;
	 private Button listButton, typeButton, nearbyButton;
	 private enum ListType { Main, Type, NearBy };
	 /**
	  * Selects which adapter an item click reads from; each tab handler sets it together with the
	  * adapter it attaches.
	  */
	 private ListType activeList;
	 private ArrayList<Body> bodies;
	 private LocationManager locationManager;
	 private double meLatitude, meLongitude;
	 private BroadcastReceiver mReceiver;
	 /**
	  * Reassigned on every keystroke; earlier threads keep running, and their results are filtered
	  * out on the UI thread instead of the threads being stopped.
	  */
	 private Thread searchThread;
	 private ProgressDialog loadingDialog;
	 /**
	  * Direction flag for jiggleWidth: true after a widening, so the next call narrows the view
	  * back by one pixel.
	  */
	 private boolean jiggledWider = false;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.activity_bodies);
        
        listButton = (Button) findViewById(R.id.listButton);
        typeButton = (Button) findViewById(R.id.typeButton);
        nearbyButton = (Button) findViewById(R.id.nearbyButton);
        
        dataProvider = new DataProvider(this);
        activeList = ListType.Main;
        
        String lang_code = getApplication().getResources().getConfiguration().locale.getLanguage();
	    // Any language other than English or German falls back to French, e.g. an Italian device
	    // uses "fr".
	    if (lang_code.equals("en")) {
	    	locale = "en";
		} else if (lang_code.equals("de")){
			locale = "de";
		} else {
			locale = "fr";
		}
	    
        // generate bodies adapter 
        lv = (ListView) findViewById(R.id.bodiesList);
	    
	    // All three adapters are built empty and filled below; the main one is attached first,
	    // matching activeList being Main.
	    adapter = new BodiesListAdapterWithSections(this, R.layout.list_body_item,new ArrayList<Object>(), locale, false);
	    nearbyAdapter = new BodiesListAdapter(this, R.layout.list_body_item,new ArrayList<Body>(), true);
	    typeAdapter = new BodiesTypeListAdapterWithSections(this, R.layout.list_body_item,new ArrayList<Object>(), locale, false);
	    
	    lv.setAdapter(adapter);
		 // attache to list
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
		    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
	    		// Each branch opens DetailActivity only when the clicked row is a Body, passing it
	    		// together with the resolved locale; other rows are ignored.
	    		switch (activeList) {
		    		case Main:
			    		if (adapter.getItem(position) instanceof Body) {
				    		// Start new activity :
						    Intent i = new Intent(getApplicationContext(), DetailActivity.class);
						    // Send the selected body to the DetailActivity :
						    i.putExtra("body", (Body) adapter.getItem(position));
						    i.putExtra("locale", locale);
						    startActivity(i);
			    		}
		    			break;
		    		case Type:
		    			if (typeAdapter.getItem(position) instanceof Body) {
				    		// Start new activity :
						    Intent i = new Intent(getApplicationContext(), DetailActivity.class);
						    // Send the selected body to the DetailActivity :
						    i.putExtra("body", (Body) typeAdapter.getItem(position));
						    i.putExtra("locale", locale);
						    startActivity(i);
			    		}
		    			break;
		    		case NearBy:
		    			if (nearbyAdapter.getItem(position) instanceof Body) {
				    		// Start new activity :
						    Intent i = new Intent(getApplicationContext(), DetailActivity.class);
						    // Send the selected body to the DetailActivity :
						    i.putExtra("body", (Body) nearbyAdapter.getItem(position));
						    i.putExtra("locale", locale);
						    startActivity(i);
			    		}
		    			break;
		    		default:
		    			break;
	    		}
		    }
		});
	    ((MainActivity) getParent()).setBodiesActivity(this);
	    
	    // GPS is requested only when the database already holds bodies, since distances are
	    // computed for stored rows.
	    bodies = getBodiesFromSQLite();
	    if (bodies.size() > 0) {
	    	initializeGPS();
	    }
		
	   	// Each updateBodiesList call also replaces the bodies field, so after these three calls it
	   	// holds the nearby list, which onLocationChanged only checks for null.
	   	updateBodiesList(bodies, adapter);
	 	// Sorting works on a copy, so the alphabetical order loaded for the main adapter is not
	 	// disturbed.
	 	updateBodiesList(sortBodiesByTypeThenName(bodies), typeAdapter);
	    ArrayList<Body> results = getNearbyBodiesFromSQLite();
	    updateBodiesList(results, nearbyAdapter);
	    final EditText searchBox = (EditText) findViewById(R.id.searchBox);
  		
	    searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The field is set before the search starts, so the identity check in searchBody
				// compares against this exact String object.
				searchString = s.toString();
				searchBody(searchString);
			}
		});
	    
	    searchBox.setOnEditorActionListener(
	    	    new TextView.OnEditorActionListener() {

	    	        @Override
	    	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	    	        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    	        	// Any editor action only closes the keyboard; returning true consumes the
	    	        	// action, so no other handling runs.
	    	        	imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
	    	            return true;
	    	        }
	    	    }
	    	);
	    
	    // Bookmark changes arrive as ACTION_MAIN broadcasts carrying a refresh_bookmarks flag;
	    // broadcasts without it are ignored.
	    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
        mReceiver = new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
                
        	  	Boolean should_refresh = intent.getBooleanExtra("refresh_bookmarks", false);
        	    if (should_refresh) {
        	    	String bodyId = intent.getStringExtra("id");
        	    	int bookmarked = intent.getIntExtra("bookmarked", 0);
        	    	// Each adapter is patched by id instead of re-querying the database; a missing
        	    	// bookmarked extra counts as 0.
        	    	adapter.updateBookmarkedBody(bodyId, bookmarked);
        	    	typeAdapter.updateBookmarkedBody(bodyId, bookmarked);
        	    	nearbyAdapter.updateBookmarkedBody(bodyId, bookmarked);
        	    }
          }
        };
        registerReceiver(mReceiver, intentFilter);
	 }
	
	@Override
	protected void onPause() {
		// stop gps
		super.onPause();
		if (locationManager != null) {
			// Updates stop while paused, but the manager stays set, which lets onResume tell that
			// GPS had been started.
			locationManager.removeUpdates(this);
		}
        Log.d("Location", "Removing GPS updates");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requests again the updates that onPause removed; null when initializeGPS never ran.
		if (locationManager != null) {
			locationManager = null;
			initializeGPS();
		}
	}
	
	@Override
    protected void onDestroy() {
		if (loadingDialog != null) loadingDialog.dismiss();
		// The receiver registered in onCreate is unregistered here, before the superclass
		// teardown.
		unregisterReceiver(mReceiver);
        super.onDestroy();
    }
	
    @SuppressWarnings("static-access")
	public void initializeGPS() {
    	Log.d("Location","Initializing GPS...");
    	// The manager is created only once, until onResume clears it to request the updates again.
    	// Because it is assigned before the provider check, a device without a network provider
    	// retries only then.
    	if (locationManager == null) {
    		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    		// Both requests depend on the network provider existing; GPS is added only when that
    		// provider is also enabled.
    		if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) { //check for network provider
                  if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        // Updates come at most every 10000 ms and only after moving 1000 meters;
                        // both providers use the same limits.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 1000.0f, this); // second argument below is update interval in milliseconds
                  }
                  locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 1000.0f, this); // second argument below is update interval in milliseconds
            } else {
           	 	Log.i("BodiesActivity","no location service on this device");
            }
    	}  else {
    		Log.d("Location","GPS already initialized");
    	}
	}
    
    @Override
	public void onProviderEnabled(String provider) {
		Toast.makeText(this, "GPS enabled", Toast.LENGTH_SHORT).show();
	}
    
    @Override
	public void onProviderDisabled(String provider) {
		Toast.makeText(this, "GPS disabled", Toast.LENGTH_SHORT).show();
	}	
    
   	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	@Override
	public void onLocationChanged(Location location) {
		// Skips fixes while no body list has been assigned to the field.
		if (bodies != null) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			Log.d("Location","Location changed: " +latitude+ ", "+longitude);
			if (meLatitude == latitude) {
				//TODO dertermine moved horizontal/vertical vs time ratio minimum to update
			}
			
			meLatitude = latitude;
			meLongitude = longitude;
			
			// One Location object is reused for every body. The provider name is only a label.
			// Every body with coordinates is measured, whatever the search filter.
			ArrayList<Body> located = dataProvider.getBodies("", locale, 2);
			Location bodyLoc = new Location("Point A");
			for (Body body : located) {
				bodyLoc.setLatitude(body.latitude);
				bodyLoc.setLongitude(body.longitude);
				// distanceTo gives meters, so a body 1.5 km away gets a distance of about 1500.
				body.distance = location.distanceTo(bodyLoc);
			}
			
			// Distances are saved first, then the nearby list is read back with the current search
			// filter so it reflects them.
			dataProvider.updateBodiesDistance(located);
			ArrayList<Body> nearbyBodies = getNearbyBodiesFromSQLite();
			updateBodiesList(nearbyBodies, nearbyAdapter);
			Log.d("Location","Bodies distances updated");
		} else {
			Log.d("Location","Bodies == null");
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.bodies, menu);
		return true;
	}
	
	public void saveBodiesInSQLite (ArrayList<Body> bodies){
		System.out.println("Saving bodies in SQLite...");
    	// Like the two getters below, this opens the provider before each use rather than relying
    	// on an earlier open.
    	dataProvider.open();
    	dataProvider.saveBodies(bodies);
	}
	
	public ArrayList<Body> getBodiesFromSQLite () {
		dataProvider.open();
		System.out.println("Getting ordered bodies in SQLite...");
		ArrayList<Body> orderedBodies = dataProvider.getAllBodies(locale);
		return orderedBodies;
	}
	
	public ArrayList<Body> getNearbyBodiesFromSQLite () {
		dataProvider.open();
		System.out.println("Getting nearby bodies in SQLite...");
		ArrayList<Body> orderedBodies = dataProvider.getBodies(searchString, locale, 2);
		return orderedBodies;
	}
	
	/**
	 * An adapter of none of the three types only changes the bodies field and leaves the display
	 * as it was.
	 */
	public void updateBodiesList (ArrayList<Body> bodies, Adapter adapter) {
		this.bodies = bodies;
		if (adapter instanceof BodiesListAdapterWithSections) {
			((BodiesListAdapterWithSections) adapter).updateDatas(bodies);
		} else if (adapter instanceof BodiesListAdapter){
			((BodiesListAdapter) adapter).updateDatas(bodies);
		} else if (adapter instanceof BodiesTypeListAdapterWithSections){
			((BodiesTypeListAdapterWithSections) adapter).updateDatas(bodies);
		}
		System.out.println(bodies.size() + " bodies added to the list");
	}
	
	public void listButton(View button){
		activeList = ListType.Main;
		refreshButtonStyles(button);
		// Switching tabs swaps the adapter on the single list view; fast scroll is enabled only on
		// the alphabetical tab.
		lv.setAdapter(adapter);
		lv.setFastScrollEnabled(true);
		jiggleWidth(lv);
	}
	
	public void typeButton(View button){
		activeList = ListType.Type;
		refreshButtonStyles(button);
		lv.setAdapter(typeAdapter);
		lv.setFastScrollEnabled(false);
		jiggleWidth(lv);
	}
	
	public void nearbyButton(View button){
		activeList = ListType.NearBy;
		refreshButtonStyles(button);
		lv.setAdapter(nearbyAdapter);
		lv.setFastScrollEnabled(false);
		jiggleWidth(lv);
	}
	
	public void refreshButtonStyles (View view) {
		int color = Color.parseColor("#3D3D3D");
		listButton.setBackgroundColor(color);
		typeButton.setBackgroundColor(color);
		nearbyButton.setBackgroundColor(color);
		// All three buttons are reset to dark grey, then only the tapped one gets the tab
		// background, so exactly one tab looks selected.
		view.setBackgroundResource(R.layout.tab_button);
	}
	
	public void searchBody(final String s) {
		searchThread = new Thread(new Runnable() {
		    private ArrayList<Body> resultsList;
			private ArrayList<Body> resultsType;
			private ArrayList<Body> resultsNearby;
		    
			@Override
		    public void run() {
		       // Runs off the UI thread: the type order is derived from the main results, and the
		       // nearby list is queried separately.
		       resultsList = dataProvider.getBodies(s, locale, 1);
		       resultsType = sortBodiesByTypeThenName(resultsList);
		       resultsNearby = dataProvider.getBodies(s, locale, 2);
		       updateLists();
		    }
		    
		    private void updateLists(){
		    	runOnUiThread(new Runnable() {
		            public void run() {
		            	// Reference comparison: results apply only if searchString still holds the
		            	// String object this search started with, and every later keystroke
		            	// replaces it, so an older thread finishing late cannot overwrite newer
		            	// results.
		            	if (s == searchString) {
				         	System.out.println("displaying results for: '" +s+"'");
				            updateBodiesList(resultsList, adapter);
							updateBodiesList(resultsType, typeAdapter);
							updateBodiesList(resultsNearby, nearbyAdapter);
		            	} else {
		            		System.out.println("results for '"+s+"' no longer needed!");
		            	}
		            }
		        });
		    }
		});
		searchThread.start();
	}
	
	// Alternately grows and shrinks the list width by one pixel to force a relayout
	private void jiggleWidth(ListView view) { 
	    // A width of 0 means the view is not laid out yet, so nothing changes. Example: at 480
	    // pixels, successive calls set 481, then 480, then 481.
	    if (view.getWidth()>0) { 
	    	int newWidth;
	    	if (jiggledWider) {
	    		newWidth = view.getWidth()-1;
	    	} else {
	    		newWidth = view.getWidth()+1;
	    	}
	    	
			ViewGroup.LayoutParams params = view.getLayoutParams(); 
	        params.width = newWidth;
	        view.setLayoutParams(params);
            jiggledWider = !jiggledWider;
	    } 
	}

	public ArrayList<Body> sortBodiesByTypeThenName (List<Body> bodies) { 
		// The sort works on a copy, leaving the caller's list unchanged.
		ArrayList<Body> bodiesSortedByType = new ArrayList<Body>(bodies);
		Collections.sort(bodiesSortedByType, new Comparator<Body>() {
		    public int compare(Body b1, Body b2) {
		      // Orders by French type and name. Bodies with a type come before those without.
		      // Typed bodies compare by type only, so bodies with equal types keep their incoming
		      // order under the stable sort. Untyped bodies compare by French name. Example: types
		      // "B", "" and "A" sort to "A", "B", "".
		      return b1.equals(b2) ? 0 : (!b1.type.get("fr").equals("") && !b2.type.get("fr").equals("")) ? b1.type.get("fr").compareTo(b2.type.get("fr")) : (b1.type.get("fr").equals("") && b2.type.get("fr").equals("")) ? b1.getName().get("fr").compareTo(b2.getName().get("fr")) : b1.type.get("fr").equals("") ? 1 : b2.type.get("fr").equals("") ? -1 : b1.type.get("fr").compareTo(b2.type.get("fr"));
		    }
		});
		return bodiesSortedByType;
	}
}
