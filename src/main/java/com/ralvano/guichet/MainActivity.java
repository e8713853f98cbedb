/*
 * Main screen: it settles the interface language, hosts five tab activities and checks the server
 * for newer body data. onCreate takes the language from the device locale, a stored preference or
 * a French/German dialog. It then builds the tabs on a LocalActivityManager and fetches
 * organismes_lastupdate.txt. When that server date is newer than the stored lastUpdateDate, or no
 * date is stored, updateBodies downloads the XML and records the date on success. onResume,
 * onPause and onDestroy pass the lifecycle on to the tabs' manager.
 */
package com.ralvano.guichet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvano.guichet.design.FontHelper;
import com.ralvano.guichet.xml.DownloadFileAsync;
import com.ralvano.guichet.xml.ResponseCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import lu.syvatix.deguichet.R;

public class MainActivity extends Activity {

	/**
	 * Horizontal progress dialog that cannot be cancelled, shown when a download starts; nothing
	 * in this class dismisses it.
	 */
	public ProgressDialog mProgressDialog;

	private SharedPreferences prefs;

	private static String BASE_URL = "https://www.guichet.public.lu/citoyens/fr/organismes/";

	public BodiesActivity bodiesActivity;

	/**
	 * Runs the tabs' activities; this activity hands its resume, pause and destroy on to them.
	 */
	private LocalActivityManager localActivityManager;

	/**
	 * Held here because the client's message handler keeps only a weak reference to it.
	 */
	private AsyncHttpResponseHandler lastUpdateHandler;

	/**
	 * Languages the app supports; any other device language falls back to the saved preference or
	 * the language dialog.
	 */
	private static ArrayList<String> availableLanguages = new ArrayList<String>();

	static {
		availableLanguages.add("fr");
		availableLanguages.add("de");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		FontHelper.initFontHelper(getAssets());

		// get some info
		prefs = this.getSharedPreferences("com.ralvano.guichet", Context.MODE_PRIVATE);

		final String twoLettersLocale = Locale.getDefault().getLanguage();
		Log.i("MainActivity", "Current locale is :::: " + twoLettersLocale);

		// Device language fr saves fr and goes on. Device en with a saved de applies de without a
		// restart. Device en with nothing saved shows the dialog; cancelling it saves nothing, so
		// it appears again on the next launch.
		if (availableLanguages.contains(twoLettersLocale)) {
			savePreferredLanguage(twoLettersLocale, twoLettersLocale);
		} else {
			if (prefs.contains("preferredLanguage")) {
				savePreferredLanguage(prefs.getString("preferredLanguage", null),
						prefs.getString("preferredLanguage", null));
			} else {
				final AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(getString(R.string.language));
				alert.setMessage(getString(R.string.chooseYourLanguage));
				alert.setPositiveButton("Français", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						savePreferredLanguage("fr", twoLettersLocale);
					}
				});

				alert.setNegativeButton("Deutsch", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						savePreferredLanguage("de", twoLettersLocale);
					}
				});

				alert.setCancelable(true);
				alert.create().show();
			}
		}

		// create tabs
		localActivityManager = new LocalActivityManager(this, false);
		// The manager must receive the create call before tabHost.setup hands it the tabs'
		// activities.
		localActivityManager.dispatchCreate(savedInstanceState);

		TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup(localActivityManager);

		View tabView = createTabView(getString(R.string.bodies), R.drawable.icon_glossary);
		TabHost.TabSpec bodiesspec = tabHost.newTabSpec("Organismes");
		bodiesspec.setIndicator(tabView);
		Intent bodiesIntent = new Intent(this, BodiesActivity.class);
		bodiesspec.setContent(bodiesIntent);

		tabView = createTabView(getString(R.string.web), R.drawable.icon_deguichet);
		TabHost.TabSpec webspec = tabHost.newTabSpec("Web");
		webspec.setIndicator(tabView);
		Intent webIntent = new Intent(this, WebActivity.class);
		webspec.setContent(webIntent);

		tabView = createTabView(getString(R.string.news), R.drawable.icon_news);
		TabHost.TabSpec newsspec = tabHost.newTabSpec("Actualités");
		newsspec.setIndicator(tabView);
		Intent newsIntent = new Intent(this, NewsActivity.class);
		newsspec.setContent(newsIntent);

		tabView = createTabView(getString(R.string.bookmarks), R.drawable.icon_bookmarks);
		TabHost.TabSpec bookmarkspec = tabHost.newTabSpec("Favoris");
		bookmarkspec.setIndicator(tabView);
		Intent bookmarkIntent = new Intent(this, BookmarksActivity.class);
		bookmarkspec.setContent(bookmarkIntent);

		tabView = createTabView(getString(R.string.other), R.drawable.icon_more);
		TabHost.TabSpec morespec = tabHost.newTabSpec("Autres");
		morespec.setIndicator(tabView);
		Intent moreIntent = new Intent(this, MoreActivity.class);
		morespec.setContent(moreIntent);

		// Tabs appear in the order they are added: bodies, web, news, bookmarks, other.
		tabHost.addTab(bodiesspec);
		tabHost.addTab(webspec);
		tabHost.addTab(newsspec);
		tabHost.addTab(bookmarkspec);
		tabHost.addTab(morespec);

		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i).setPadding(0, 2, 0, 6);
		}

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.updating_database_message));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(BASE_URL + "organismes_lastupdate.txt", lastUpdateHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, final String serverUpdateDateString) {
				// After a language choice this activity has finished; its restart checks again.
				if (isFinishing()) {
					return;
				}
				if (prefs.contains("lastUpdateDate")) {
					SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
					try {
						String localUpdateDateString = prefs.getString("lastUpdateDate", null);
						Date localUpdateDate = dateParser.parse(localUpdateDateString);
						Date serverUpdateDate = dateParser.parse(serverUpdateDateString);
						// A local date earlier than the server's means new data; an equal or later
						// date skips the download. If either string fails to parse, an error is
						// logged and the stored date is left unchanged.
						if (localUpdateDate.compareTo(serverUpdateDate) < 0) {
							updateBodies(serverUpdateDateString);
							Log.i("MainActivity", "updateBodies() started (" + "local: " + localUpdateDateString + " / "
									+ "current: " + serverUpdateDateString);
						} else {
							Log.i("MainActivity", "No update required");
						}
					} catch (ParseException e) {
						Log.e("MainActivity", "Unable to parse update dates");
					}
				} else {
					// update organimse db
					updateBodies(serverUpdateDateString);
					Log.i("MainActivity", "first launch, getting bodies");

				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.e("MainActivity", "Unable to get organismes_lastupdate.txt");
				super.onFailure(error, content);
			}
		});

	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Returning false keeps the options menu from being displayed, even though
		// onCreateOptionsMenu inflates one.
		return false;
	}

	/**
	 * Applies newLocale to the app resources and stores it as preferredLanguage. Only when it
	 * differs from currentLocale, the device language the caller passes, does it restart
	 * MainActivity and finish this one. On that restart the stored preference matches, so there is
	 * no dialog and no further restart.
	 */
	private void savePreferredLanguage(final String newLocale, final String currentLocale) {
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = new Locale(newLocale.toLowerCase(Locale.US));
		res.updateConfiguration(conf, dm);

		prefs.edit().putString("preferredLanguage", newLocale).commit();

		if (!newLocale.equals(currentLocale)) {
			Intent refresh = new Intent(this, MainActivity.class);
			startActivity(refresh);
			finish();
		}
	}

	private void updateBodies(final String serverLastUpdateDate) {
		// The server date is saved only on success, so after a failed download the old date stays
		// and the next launch tries again.
		mProgressDialog.show();
		new DownloadFileAsync(BASE_URL + "organismes_xml.xml", this, new ResponseCallback() {

			@Override
			public void onSuccess(String response) {
				// update the local update date (last update date)
				SharedPreferences prefs = getSharedPreferences("com.ralvano.guichet", Context.MODE_PRIVATE);
				prefs.edit().putString("lastUpdateDate", serverLastUpdateDate).commit();
			}

			@Override
			public void onFailure(String response) {
			}
		}).execute();

	}

	private View createTabView(final String tabTile, final int icon) {
		// Inflates the tab layout with no parent and fills in its title and icon for setIndicator.
		View view = LayoutInflater.from(this).inflate(R.layout.tab, null, false);
		TextView tv = (TextView) view.findViewById(R.id.tabTitleTextView);
		tv.setText(tabTile);
		ImageView iv = (ImageView) view.findViewById(R.id.tabIconImageView);
		iv.setImageResource(icon);
		return view;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void setBodiesActivity(BodiesActivity activity) {
		this.bodiesActivity = activity;
	}

	@Override
	protected void onResume() {
		super.onResume();
		localActivityManager.dispatchResume();
		// Check device for Play Services APK.
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (result != ConnectionResult.SUCCESS) {
			// Shown on every resume for as long as Play services are unavailable; an error the
			// user cannot resolve has no dialog.
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(result, this, 0);
			if (errorDialog != null) {
				errorDialog.show();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing() tells the tab activities whether this pause ends the activity.
		localActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The tab activities are destroyed together with this one, using the same finishing flag.
		localActivityManager.dispatchDestroy(isFinishing());
	}

}
