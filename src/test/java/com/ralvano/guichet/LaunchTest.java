/*
 * Covers start-up: the release splash timing, and the language dialog on a non-French device with
 * the restart it triggers. It also covers update checks driven by the server's date file, a failed
 * save that must keep the stored bodies, and the Play services error dialog. Most tests go through
 * launch, which marks the build debuggable; the splash test does not.
 */
package com.ralvano.guichet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ralvano.guichet.db.DataProvider;
import com.ralvano.guichet.model.Body;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

/** Jobs 1 to 5: launch, language, bodies update and the Play services check. */
public class LaunchTest extends AppTest {

	@Test
	public void releaseSplashOpensMainActivityAfterFiveSeconds() throws Exception {
		// Built directly, without the debuggable flag that launch sets, so the splash waits before
		// starting MainActivity.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Real time is slept, half a second past the five-second delay.
		Thread.sleep(5500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	@Config(qualifiers = "en")
	public void otherDeviceLanguageAsksAndRestartsInTheChosenOne() {
		MainActivity main = launchAndDownload();
		// On an English device a dialog titled Langue offers the languages; its negative button is
		// Deutsch.
		AlertDialog dialog = shownAlerts("Langue").get(0);
		assertEquals("Deutsch", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("de", prefs().getString("preferredLanguage", null));
		assertTrue(main.isFinishing());

		Intent restart = shadowOf(main).getNextStartedActivity();
		// Started from the restart intent, the German main shows no language dialog under either
		// title.
		MainActivity german = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		assertFalse(german.isFinishing());
		assertTrue(shownAlerts("Langue").isEmpty() && shownAlerts("Sprache").isEmpty());
		// Body 101 has no German name: it comes first, under the letter of its French name.
		assertEquals("A", german.bodiesActivity.adapter.getItem(0));
		assertEquals("Administration des contributions directes", ((Body) german.bodiesActivity.adapter.getItem(1)).getName("de"));
		assertEquals("B", german.bodiesActivity.adapter.getItem(2));
		assertEquals("Bildungsministerium", ((Body) german.bodiesActivity.adapter.getItem(3)).getName("de"));
	}

	@Test
	@Config(qualifiers = "en")
	public void languageChosenBeforeTheServerRepliesLeavesTheUpdateToTheRestart() throws Exception {
		// A loopback socket on a free port with backlog 1 accepts the update request but answers
		// only when the test chooses.
		try (ServerSocket slowServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ReflectionHelpers.setStaticField(MainActivity.class, "BASE_URL", "http://127.0.0.1:" + slowServer.getLocalPort() + "/");
			MainActivity main = launch().get();
			// The language is chosen while the first request is still unanswered, so main finishes
			// before the reply.
			shownAlerts("Langue").get(0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(main.isFinishing());
			try (Socket request = slowServer.accept()) {
				BufferedReader lines = new BufferedReader(new InputStreamReader(request.getInputStream(), StandardCharsets.US_ASCII));
				// Reads the request line and headers up to the blank line that ends them.
				while (!lines.readLine().isEmpty()) {
				}
				// Content-Length 19 is the byte length of the date string that follows.
				request.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 19\r\n\r\n2026-12-01 08:00:00".getBytes(StandardCharsets.US_ASCII));
			}
			long replied = System.currentTimeMillis();
			// Two seconds after the late reply, the finished main must not be showing its progress
			// dialog.
			waitFor(() -> System.currentTimeMillis() > replied + 2000);
			assertFalse(main.mProgressDialog.isShowing());
		}
	}

	@Test
	public void updateFollowsTheServerDate() throws Exception {
		launchAndDownload();
		DataProvider data = new DataProvider(RuntimeEnvironment.getApplication());
		data.open();
		// Bookmarks the first body, then renames Police grand-ducale in the server's XML so that a
		// real update becomes visible.
		Body bookmarked = data.getAllBodies("fr").get(0);
		bookmarked.bookmarked = 1;
		data.updateBody(bookmarked);
		Path xml = serverFolder.resolve("organismes_xml.xml");
		String changed = new String(Files.readAllBytes(xml), StandardCharsets.UTF_8).replace("Police grand-ducale", "Police");
		Files.write(xml, changed.getBytes(StandardCharsets.UTF_8));

		launch();
		// With the same server date as stored, nothing is downloaded.
		waitForLog("MainActivity", "No update required");
		setServerDate("not a date");
		launch();
		waitForLog("MainActivity", "Unable to parse update dates");
		// An unparsable date also leaves the old name in place.
		assertEquals("Police grand-ducale", data.getBodies("ducale", "fr", 1).get(0).getName("fr"));

		setServerDate("2026-12-02 08:00:00");
		final MainActivity main = launch().get();
		// A newer date triggers the download, which is finished once the stored date, the bodies
		// tab and the absence of the old name all show it; the bookmark survives.
		waitFor(() -> "2026-12-02 08:00:00".equals(prefs().getString("lastUpdateDate", null)) && main.bodiesActivity != null
				&& data.getBodies("ducale", "fr", 1).isEmpty());
		ArrayList<Body> bookmarks = data.getBookmarkedBodies("fr");
		assertEquals(1, bookmarks.size());
		assertEquals(bookmarked.id, bookmarks.get(0).id);

		// A save that fails on one entry, here one without an ID, keeps the stored bodies.
		ArrayList<Body> broken = data.getAllBodies("fr");
		// Body 3 loses its id, which saveBodies rejects with IllegalArgumentException.
		broken.get(3).id = null;
		try {
			data.saveBodies(broken);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// The failed save leaves all six bodies and the bookmark, and inserting a copy under id
		// 201 still works.
		assertEquals(6, data.getAllBodies("fr").size());
		assertEquals(bookmarked.id, data.getBookmarkedBodies("fr").get(0).id);
		Body added = broken.get(0);
		added.id = "201";
		assertEquals("201", data.insertBody(added).id);
	}

	@Test
	public void missingPlayServicesShowAnErrorOnEveryResume() {
		ActivityController<MainActivity> main = launch();
		// Without the Play services package one error alert shows, and each resume adds another.
		assertEquals(1, shownAlerts("Google Play services").size());
		main.pause().resume();
		assertEquals(2, shownAlerts("Google Play services").size());

		PackageInfo playServices = new PackageInfo();
		playServices.packageName = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
		main.pause().resume();
		// Once the package is installed, a resume adds no alert, so the count stays at 2.
		assertEquals(2, shownAlerts("Google Play services").size());
	}
}
