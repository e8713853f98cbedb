/*
 * Checks the first launch end to end: the MainActivity returned by launchAndDownload has its tab
 * titles and bodies list read off the screen and printed, then the list is compared with the
 * stored bodies, the saved update date and the progress dialog.
 */
package com.ralvano.guichet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;

import lu.syvatix.deguichet.R;

/**
 * The start command and the first launch's test: launches the app from SplashActivity against
 * the stand-in bodies server, waits for the download and prints what the screen shows.
 */
public class StartAppTest extends AppTest {

	/**
	 * Casts the found view to TextView, so the id must name a TextView inside that row, or the
	 * call fails.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void firstLaunchDownloadsAndListsEveryBody() {
		MainActivity main = launchAndDownload();
		TabHost tabHost = (TabHost) main.findViewById(R.id.tabhost);
		StringBuilder screen = new StringBuilder("Language: " + main.getResources().getConfiguration().locale + "\nTabs:");
		for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
			screen.append(" [").append(text(tabHost.getTabWidget().getChildTabViewAt(i), R.id.tabTitleTextView)).append("]");
		}
		screen.append("\nBodies list:\n");
		ListView list = (ListView) main.bodiesActivity.findViewById(R.id.bodiesList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Rows with letterTextView are letter headers, printed with two spaces; all other rows
			// are bodies whose three text fields print with four.
			screen.append(row.findViewById(R.id.letterTextView) != null ? "  " + text(row, R.id.letterTextView) + "\n"
					: "    " + text(row, R.id.textView1) + " | " + text(row, R.id.textView2) + " | " + text(row, R.id.textView3) + "\n");
		}
		System.out.println(screen);
		assertEquals(6, main.bodiesActivity.getBodiesFromSQLite().size());
		// Twelve rows for six stored bodies, because the adapter's count holds the letter header
		// rows as well as the bodies.
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("2026-12-01 08:00:00", prefs().getString("lastUpdateDate", null));
		assertTrue(shadowOf(main.mProgressDialog).hasBeenDismissed());
	}
}
