/*
 * Drives the tabs of a freshly launched MainActivity by index and checks where their buttons and
 * web links lead. Each started intent is taken with nextStarted, and for full-screen pages a
 * FullscreenWebActivity is built from it to read the URL its WebView loaded. Links are fed
 * straight to the tab's WebViewClient. Dialogs are answered with confirm by button text before the
 * intent they start is checked.
 */
package com.ralvano.guichet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TabHost;

import com.ralvano.guichet.design.GuichetWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import lu.syvatix.deguichet.R;

/** Jobs 16 to 19: the news, other and web tabs, and the full-screen pages. */
public class TabsTest extends AppTest {

	/**
	 * Launches a new activity on each call, so tests share no tab state; index 1 is the web tab, 2
	 * the news tab and 4 the other tab.
	 */
	private static View showTab(int index) {
		TabHost tabs = (TabHost) launch().get().findViewById(R.id.tabhost);
		tabs.setCurrentTab(index);
		return tabs.getCurrentView();
	}

	/** Opens the full-screen page of the intent and returns the URL it loaded. */
	private static String fullscreenPage(Intent intent) {
		// Fails first if the intent targets another activity, before any page is built from it.
		assertEquals(FullscreenWebActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs the activity through creation and resume, so its WebView has loaded its URL
		// before it is read.
		FullscreenWebActivity page = Robolectric.buildActivity(FullscreenWebActivity.class, intent).setup().get();
		return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void newsButtonsOpenTheNewsPagesOfTheLanguage() {
		View news = showTab(2);
		news.findViewById(R.id.citizensButton).performClick();
		// With no locale qualifier the page path carries the fr segment; the English test below
		// gets en instead.
		assertEquals("http://www.guichet.public.lu/citoyens/fr/actualites/index.html", fullscreenPage(nextStarted()));
		news.findViewById(R.id.businessButton).performClick();
		assertEquals("http://www.guichet.public.lu/entreprises/fr/actualites/index.html", fullscreenPage(nextStarted()));
	}

	@Test
	@Config(qualifiers = "en")
	public void citizensNewsButtonOpensTheEnglishPageOnAnEnglishDevice() {
		showTab(2).findViewById(R.id.citizensButton).performClick();
		assertEquals("http://www.guichet.public.lu/citoyens/en/actualites/index.html", fullscreenPage(nextStarted()));
	}

	@Test
	public void otherTabShowsItsPageAndHandlesItsLinks() throws Exception {
		View other = showTab(4);
		WebView page = (WebView) other.findViewById(R.id.webView);
		assertEquals("file:///android_asset/html/other_fr.html", shadowOf(page).getLastLoadedUrl());
		String html;
		try (InputStream in = page.getContext().getAssets().open("html/other_fr.html")) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		WebViewClient links = shadowOf(page).getWebViewClient();
		// Each link must appear in the page's own asset and be caught by the client, which returns
		// true so the WebView does not follow it.
		for (String link : new String[] { "tel://+35212345678", "http://www.guichet.public.lu/", "mailto:info@guichet.example" }) {
			assertTrue(html.contains("href=\"" + link + "\""));
			assertTrue(links.shouldOverrideUrlLoading(page, link));
		}
		// The mail link starts its chooser at once, carrying the address in EXTRA_INTENT. The web
		// and phone links start their intents only once their dialogs are confirmed.
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "info@guichet.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		confirm("Ouvrir le lien");
		assertEquals("http://www.guichet.public.lu/", nextStarted().getDataString());
		confirm("Appeler");
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+35212345678", call.getDataString());
		// A plain tel: link, tapped or loaded, dials the whole number too.
		links.shouldOverrideUrlLoading(page, "tel:+35212345678");
		confirm("Appeler");
		assertEquals("tel:+35212345678", nextStarted().getDataString());
		links.onLoadResource(page, "tel:+35212345678");
		confirm("Appeler");
		assertEquals("tel:+35212345678", nextStarted().getDataString());

		other.findViewById(R.id.creditsButton).performClick();
		assertEquals("file:///android_asset/html/credits_fr.html", fullscreenPage(nextStarted()));
		((android.view.ViewGroup) other.findViewById(R.id.creditsButton).getParent()).getChildAt(2).performClick();
		assertEquals("file:///android_asset/html/legal_fr.html", fullscreenPage(nextStarted()));
	}

	@Test
	public void webTabShowsTheSiteAndKeepsOnlyItsOwnLinksInside() {
		WebView site = (WebView) showTab(1).findViewById(R.id.webView1);
		assertEquals("http://www.guichet.public.lu/", shadowOf(site).getLastLoadedUrl());
		WebViewClient client = shadowOf(site).getWebViewClient();
		assertTrue(client instanceof GuichetWebView);
		// False keeps the site's own links inside the WebView, and nothing is started, as the null
		// from nextStarted shows.
		assertFalse(client.shouldOverrideUrlLoading(site, "http://www.guichet.public.lu/citoyens/fr/index.html"));
		assertNull(nextStarted());
		// A link to another host is caught and handed to an ACTION_VIEW intent for an outside
		// browser.
		assertTrue(client.shouldOverrideUrlLoading(site, "http://www.example.org/page.html"));
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.org/page.html", browser.getDataString());
	}
}
