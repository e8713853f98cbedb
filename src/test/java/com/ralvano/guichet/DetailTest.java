/*
 * Opens the detail screen by tapping a body in the downloaded bodies list, then checks its fields
 * and rows and what each contact row starts. It also covers the opening-hours link, bookmarking
 * and its effect on MainActivity's tabs, the share summary and the map screen. Actions guarded by
 * a dialog start nothing until confirm presses OK.
 */
package com.ralvano.guichet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.ralvano.guichet.db.DataProvider;
import com.ralvano.guichet.model.Body;
import com.ralvano.guichet.model.DetailsHolder;
import com.ralvano.utils.CustomClickableSpan;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import lu.syvatix.deguichet.R;

/** Jobs 10 to 15: the detail screen, bookmarks, sharing and the map, from a tapped body. */
public class DetailTest extends AppTest {

	private MainActivity main;

	@Before
	public void startApp() {
		// Each test starts from a fresh launch whose bodies list is filled, so open can find ids
		// 101 to 106.
		main = launchAndDownload();
	}

	/** Taps the body in the bodies list and opens the detail screen it starts. */
	private DetailActivity open(String id) {
		// Scans the bodies list for a Body with this id, taps its row, then builds DetailActivity
		// from the intent that tap started.
		ListView list = (ListView) main.bodiesActivity.findViewById(R.id.bodiesList);
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Body && ((Body) list.getAdapter().getItem(i)).id.equals(id)) {
				list.performItemClick(null, i, 0);
			}
		}
		return Robolectric.buildActivity(DetailActivity.class, nextStarted()).setup().get();
	}

	private static List<String> keys(Adapter details) {
		// Item k sits at list position k+1, as the clicks below rely on, and the loop reads
		// getCount() minus two items. For body 101, nine positions yield its seven keys.
		List<String> keys = new ArrayList<>();
		for (int i = 1; i < details.getCount() - 1; i++) {
			keys.add(((DetailsHolder) details.getItem(i - 1)).key);
		}
		return keys;
	}

	private static String text(DetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTheBodyAndARowPerFilledField() {
		DetailActivity detail = open("101");
		assertEquals("Administration des contributions directes", text(detail, R.id.nameTextView));
		assertEquals("Impôts sur le revenu", text(detail, R.id.serviceTextView));
		assertEquals("Lundi - vendredi : 8h30 - 16h30\nRendez-vous : http://www.impots.example/rdv",
				text(detail, R.id.openinghoursTextView));
		// The description is HTML loaded into a WebView, so only the loaded data is inspected.
		assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.descriptionWebView)).getLastLoadData().data
				.contains("<p>Perçoit les impôts directs.</p>"));
		assertEquals("Ajouter aux favoris", text(detail, R.id.addBookmarkButton));
		ListView rows = (ListView) detail.findViewById(R.id.detailsListView);
		assertEquals(List.of("tel", "tel2", "mobile", "email", "url", "address", "fax"), keys(rows.getAdapter()));
		// Position 6 is the address row (item 5), and its map icon shows.
		View address = rows.getAdapter().getView(6, null, rows);
		assertEquals("Adresse :", ((TextView) address.findViewById(R.id.textView1)).getText().toString());
		assertEquals("45, boulevard Roosevelt\nL-2982 Luxembourg", ((TextView) address.findViewById(R.id.textView2)).getText().toString());
		assertEquals(View.VISIBLE, address.findViewById(R.id.googleMapIcon).getVisibility());

		DetailActivity plain = open("102");
		assertEquals(List.of("tel", "address"), keys(((ListView) plain.findViewById(R.id.detailsListView)).getAdapter()));
		// Body 102 has no opening hours, and the view is made invisible rather than gone.
		assertEquals(View.INVISIBLE, plain.findViewById(R.id.openinghoursTextView).getVisibility());
	}

	@Test
	public void contactRowsCallMailBrowseAndMap() {
		DetailActivity detail = open("101");
		ListView rows = (ListView) detail.findViewById(R.id.detailsListView);
		// Tapping the first phone only opens a confirm dialog; the call intent starts after OK.
		rows.performItemClick(null, 1, 0);
		assertNull(nextStarted());
		confirm("Appeler");
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+352 40 800-1", call.getDataString());

		rows.performItemClick(null, 4, 0);
		// Position 4 is the email row; the started intent wraps the mail intent under
		// EXTRA_INTENT.
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "contact@impots.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		rows.performItemClick(null, 5, 0);
		confirm("Ouvrir le lien");
		assertEquals("http://www.impots.example/", nextStarted().getDataString());

		// Position 7 is fax, and positions 0 and 8 lie outside the keys; none of them starts
		// anything.
		rows.performItemClick(null, 7, 0);
		rows.performItemClick(null, 0, 0);
		rows.performItemClick(null, 8, 0);
		assertNull(nextStarted());

		// Position 6, the address, opens MapActivity with the whole Body.
		rows.performItemClick(null, 6, 0);
		Intent map = nextStarted();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("101", ((Body) map.getSerializableExtra("body")).id);
	}

	@Test
	public void addressWithoutCoordinatesShowsAnError() {
		DetailActivity detail = open("103");
		ListView rows = (ListView) detail.findViewById(R.id.detailsListView);
		// Body 103 has only two rows before its address, so the address is item 2 at position 3.
		// With no coordinates it shows an Erreur alert instead of the map.
		assertEquals("address", ((DetailsHolder) rows.getAdapter().getItem(2)).key);
		rows.performItemClick(null, 3, 0);
		assertNull(nextStarted());
		assertEquals(1, shownAlerts("Erreur").size());
	}

	@Test
	public void openingHoursLinkAsksThenOpensItsUrl() {
		DetailActivity detail = open("101");
		TextView hours = (TextView) detail.findViewById(R.id.openinghoursTextView);
		// The URL inside the opening hours becomes exactly one CustomClickableSpan, which asks
		// before opening the browser.
		CustomClickableSpan[] links = ((Spanned) hours.getText()).getSpans(0, hours.getText().length(), CustomClickableSpan.class);
		assertEquals(1, links.length);
		links[0].onClick(hours);
		confirm("Ouvrir le lien");
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.impots.example/rdv", browser.getDataString());
	}

	@Test
	public void bookmarkButtonTogglesTheFlagAndUpdatesTheTabs() {
		TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
		// Tab 3 is the bookmarks tab, empty at first with its notice visible.
		tabs.setCurrentTab(3);
		View bookmarksTab = tabs.getCurrentView();
		ListView bookmarks = (ListView) bookmarksTab.findViewById(R.id.bodiesList);
		assertEquals(View.VISIBLE, bookmarksTab.findViewById(R.id.noBookmarksTextView).getVisibility());

		DetailActivity detail = open("104");
		// Main is paused while the detail screen acts and resumed after, as the system would do.
		// The asserts then require every tab to show the change.
		mainController.pause();
		Button button = (Button) detail.findViewById(R.id.addBookmarkButton);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		mainController.resume();
		assertEquals("Retirer des favoris", button.getText().toString());
		DataProvider data = new DataProvider(RuntimeEnvironment.getApplication());
		data.open();
		assertEquals("104", data.getBookmarkedBodies("fr").get(0).id);
		assertEquals(List.of("C", "104"), List.of(bookmarks.getAdapter().getItem(0), ((Body) bookmarks.getAdapter().getItem(1)).id));
		assertEquals(View.GONE, bookmarksTab.findViewById(R.id.noBookmarksTextView).getVisibility());
		// Body 104 is item 5 in the letter list and item 10, the last, in the type list; both must
		// carry the flag.
		assertEquals(1, ((Body) main.bodiesActivity.adapter.getItem(5)).bookmarked);
		assertEquals(1, ((Body) main.bodiesActivity.typeAdapter.getItem(10)).bookmarked);
		bookmarks.performItemClick(null, 1, 0);
		assertEquals("104", ((Body) nextStarted().getSerializableExtra("body")).id);

		mainController.pause();
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		mainController.resume();
		assertEquals("Ajouter aux favoris", button.getText().toString());
		assertTrue(data.getBookmarkedBodies("fr").isEmpty());
		// Removing the only bookmark empties the list and shows the notice again.
		assertEquals(0, bookmarks.getAdapter().getCount());
		assertEquals(View.VISIBLE, bookmarksTab.findViewById(R.id.noBookmarksTextView).getVisibility());
		assertEquals(0, ((Body) main.bodiesActivity.adapter.getItem(5)).bookmarked);

		mainController.pause().stop().destroy();
		// Destroying main must leave no receiver registered for ACTION_MAIN.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_MAIN)).isEmpty());
	}

	@Test
	public void shareButtonSendsASummaryThroughTheChooser() {
		DetailActivity detail = open("101");
		detail.findViewById(R.id.shareButton).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_SEND intent with the name as subject.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Administration des contributions directes", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The summary gives the name and address, the phones and fax, then email, URL, opening
		// hours and description, keeping the raw <br/> and HTML.
		assertEquals("Administration des contributions directes\n45, boulevard Roosevelt\nL-2982 Luxembourg"
				+ "\n\nTél. : +352 40 800-1\nTél. 2 : +352 40 800-2\nPortable : +352 621 000 001\nFax : +352 40 800-3"
				+ "\n\ncontact@impots.example\n\nhttp://www.impots.example/"
				+ "\n\nLundi - vendredi : 8h30 - 16h30<br/>Rendez-vous : http://www.impots.example/rdv"
				+ "\n\n<p>Perçoit les impôts directs.</p>", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void mapShowsTheBodyAndOpensDirections() {
		DetailActivity detail = open("101");
		((ListView) detail.findViewById(R.id.detailsListView)).performItemClick(null, 6, 0);
		MapActivity map = Robolectric.buildActivity(MapActivity.class, nextStarted()).setup().get();
		View shown = ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getView();
		// Under test the map fragment's view is a TextView listing the marker's title and
		// coordinates; the regex allows any further digits of each double.
		assertTrue(((TextView) shown).getText().toString().matches("Administration des contributions directes \\(49\\.609\\d*, 6\\.129\\d*\\)\n"));
		map.findViewById(R.id.directionsButton).performClick();
		Intent directions = nextStarted();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// The directions URL carries the same coordinates.
		assertTrue(directions.getDataString().matches("http://maps\\.google\\.com/maps\\?daddr=49\\.609\\d*,6\\.129\\d*"));
	}
}
