package com.ralvano.guichet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralvano.guichet.model.Body;

import org.junit.Test;

import java.util.Locale;

import lu.syvatix.deguichet.R;

/**
 * The start command: launches the app from SplashActivity against the stand-in bodies server,
 * waits for the download and prints what the screen shows.
 */
public class StartApp extends AppTest {

	@Test
	public void start() {
		MainActivity main = launchAndDownload();
		TabHost tabHost = (TabHost) main.findViewById(R.id.tabhost);
		StringBuilder screen = new StringBuilder("Language: " + main.getResources().getConfiguration().locale + "\nTabs:");
		for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
			screen.append(" [").append(((TextView) tabHost.getTabWidget().getChildTabViewAt(i)
					.findViewById(R.id.tabTitleTextView)).getText()).append("]");
		}
		screen.append("\nBodies list:\n");
		ListView list = (ListView) main.bodiesActivity.findViewById(R.id.bodiesList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			screen.append(item instanceof Body ? "    " + ((Body) item).getName("fr") + "\n" : "  " + item + "\n");
		}
		System.out.println(screen);
		assertEquals(6, main.bodiesActivity.getBodiesFromSQLite().size());
		assertEquals("2026-12-01 08:00:00", prefs().getString("lastUpdateDate", null));
		assertTrue(shadowOf(main.mProgressDialog).hasBeenDismissed());
	}
}
