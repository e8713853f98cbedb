/*
 * Checks the bodies tab once the server's six bodies, 101 to 106, are listed. The three buttons
 * swap adapters on one ListView and highlight the pressed one, and the letter and type lists index
 * their headers. The nearby list reorders on location fixes only while main is resumed, search
 * filters all three lists together, and a tap on a body row starts the detail screen.
 */
package com.ralvano.guichet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvano.guichet.db.DataProvider;
import com.ralvano.guichet.model.Body;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import lu.syvatix.deguichet.R;

/** Jobs 6 to 10: the bodies tab's three lists, the location, the search and opening a body. */
public class BodiesTest extends AppTest {

	private BodiesActivity bodies;
	private ListView list;

	/**
	 * JUnit runs AppTest's setUpHost first, so the server and the static BASE_URL are ready before
	 * the app is launched.
	 */
	@Before
	public void startApp() {
		bodies = launchAndDownload().bodiesActivity;
		list = (ListView) bodies.findViewById(R.id.bodiesList);
	}

	/** Each row as text: a header as it is, a body as its id. */
	private static List<String> rows(Adapter adapter) {
		// A header row is kept as its string and a body as its id, so the lists compare as plain
		// text.
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			rows.add(item instanceof Body ? ((Body) item).id : (String) item);
		}
		return rows;
	}

	private void press(int button) {
		// After a click the pressed button must carry a GradientDrawable and the other two a plain
		// 0xFF3D3D3D color, so both the switch and the highlight are checked.
		bodies.findViewById(button).performClick();
		assertTrue(bodies.findViewById(button).getBackground() instanceof GradientDrawable);
		for (int other : new int[] { R.id.listButton, R.id.typeButton, R.id.nearbyButton }) {
			if (other != button) {
				assertEquals(0xFF3D3D3D, ((ColorDrawable) bodies.findViewById(other).getBackground()).getColor());
			}
		}
	}

	@Test
	public void listButtonShowsBodiesByNameUnderLetters() {
		// Pressing the type button first proves that the list button switches back from another
		// adapter.
		press(R.id.typeButton);
		press(R.id.listButton);
		assertSame(bodies.adapter, list.getAdapter());
		// Fast scroll is on for this alphabetical list; the type list below expects it off.
		assertTrue(ReflectionHelpers.<Boolean>getField(list, "mFastScrollEnabled"));
		assertEquals(List.of("A", "101", "B", "102", "C", "104", "M", "106", "P", "105", "R", "103"), rows(list.getAdapter()));
		TextView name = (TextView) bodies.adapter.getView(1, null, list).findViewById(R.id.textView1);
		assertEquals("Administration des contributions directes", name.getText().toString());
	}

	@Test
	public void sectionsIndexTheLetterHeaders() {
		assertArrayEquals(new String[] { "A", "B", "C", "M", "P", "R" }, bodies.adapter.getSections());
		// C is section 2 and its header sits at row 4 (A, 101, B, 102, C). Body 104 at row 5 still
		// belongs to section 2.
		assertEquals(4, bodies.adapter.getPositionForSection(2));
		assertEquals(2, bodies.adapter.getSectionForPosition(4));
		assertEquals(2, bodies.adapter.getSectionForPosition(5));
		// Section 6 lies past the six letters and maps to row 0.
		assertEquals(0, bodies.adapter.getPositionForSection(6));
		assertEquals("Administration", bodies.typeAdapter.getSections()[0]);
		// In the type list, Bureau is section 1 at row 3, after Administration, 101 and 105. Row 2
		// (body 105) falls in section 0.
		assertEquals(3, bodies.typeAdapter.getPositionForSection(1));
		assertEquals(0, bodies.typeAdapter.getSectionForPosition(2));
	}

	@Test
	public void typeButtonGroupsBodiesUnderTheirType() {
		press(R.id.typeButton);
		assertSame(bodies.typeAdapter, list.getAdapter());
		assertFalse(ReflectionHelpers.<Boolean>getField(list, "mFastScrollEnabled"));
		// The header starting with É is expected after Représentation.
		assertEquals(List.of("Administration", "101", "105", "Bureau", "102", "Ministère", "106", "Représentation", "103",
				"Établissement public", "104"), rows(list.getAdapter()));
	}

	@Test
	public void nearbyListsBodiesWithCoordinatesByDistanceFromTheLocation() {
		press(R.id.nearbyButton);
		assertSame(bodies.nearbyAdapter, list.getAdapter());
		// There are five rows, not six, because body 103 has no coordinates; the search for it
		// below also leaves the nearby list empty.
		assertEquals(5, list.getAdapter().getCount());

		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(49.6205);
		here.setLongitude(6.1405);
		LocationManager locationManager = (LocationManager) bodies.getSystemService(Context.LOCATION_SERVICE);
		// Left, the app takes no updates; back, it takes them again.
		List<String> unsorted = rows(list.getAdapter());
		// With main paused, a simulated fix must leave the order unchanged; after resume the same
		// fix reorders the list.
		mainController.pause();
		shadowOf(locationManager).simulateLocation(here);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(unsorted, rows(list.getAdapter()));
		mainController.resume();
		shadowOf(locationManager).simulateLocation(here);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertEquals(List.of("105", "102", "106", "101", "104"), rows(list.getAdapter()));
		TextView line = (TextView) bodies.nearbyAdapter.getView(0, null, list).findViewById(R.id.textView3);
		// The French qualifier makes the decimal separator a comma.
		assertEquals("0,1 km - L-1630 - Luxembourg", line.getText().toString());
		DataProvider data = new DataProvider(RuntimeEnvironment.getApplication());
		data.open();
		// The distance is stored too: the first body of this query has 67, within 1.
		assertEquals(67, data.getBodies("", "fr", 2).get(0).distance, 1);
	}

	@Test
	public void searchMatchesEveryWordIgnoringAccentsInAllThreeLists() {
		EditText searchBox = (EditText) bodies.findViewById(R.id.searchBox);
		// The unaccented word Geneve still matches body 103.
		search(searchBox, "Geneve", List.of("R", "103"));
		assertEquals(List.of("Représentation", "103"), rows(bodies.typeAdapter));
		assertEquals(0, bodies.nearbyAdapter.getCount());

		// Every word must match, in any case: "impots DECLARATION" keeps 101, while "impots
		// passeport" matches nothing.
		search(searchBox, "impots DECLARATION", List.of("A", "101"));
		assertEquals(List.of("101"), rows(bodies.nearbyAdapter));
		search(searchBox, "impots passeport", List.of());
		search(searchBox, "", List.of("A", "101", "B", "102", "C", "104", "M", "106", "P", "105", "R", "103"));
		assertEquals(5, bodies.nearbyAdapter.getCount());

		InputMethodManager keyboard = (InputMethodManager) bodies.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.showSoftInput(searchBox, 0);
		// The keyboard's search action must hide the soft input.
		searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	private void search(EditText searchBox, String text, List<String> rows) {
		searchBox.setText(text);
		// Polls with the looper running, since the list may change after setText returns.
		waitFor(() -> rows.equals(rows(bodies.adapter)));
	}

	@Test
	public void tappingABodyInEachListOpensItsDetail() {
		int[] buttons = { R.id.listButton, R.id.typeButton, R.id.nearbyButton };
		// Row 0 of the letter and type lists is a header, so their first body sits at row 1; the
		// nearby list has no headers.
		int[] positions = { 1, 1, 0 };
		for (int i = 0; i < buttons.length; i++) {
			bodies.findViewById(buttons[i]).performClick();
			Body body = (Body) list.getAdapter().getItem(positions[i]);
			list.performItemClick(null, positions[i], 0);
			Intent detail = nextStarted();
			assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals(body.id, ((Body) detail.getSerializableExtra("body")).id);
			assertEquals("fr", detail.getStringExtra("locale"));
		}
		bodies.findViewById(R.id.listButton).performClick();
		// Tapping a header starts nothing.
		list.performItemClick(null, 0, 0);
		assertNull(nextStarted());
	}
}
