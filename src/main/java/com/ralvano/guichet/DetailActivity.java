/*
 * Shows one body's details in the language named by the "locale" extra: name, service, opening
 * hours with tappable links, an HTML description, a bookmark toggle and a list of contact rows.
 * onCreate fills the views, builds the rows with parseBodyDetails and sizes the list with
 * getListViewSize. A tapped row is routed by its key to call, email, openURL or openMap; call and
 * openURL ask for confirmation first. addBookmarkButton and shareButton act on the same body,
 * saving its bookmark flag or sending its details as text.
 */
package com.ralvano.guichet;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvano.guichet.db.DataProvider;
import com.ralvano.guichet.design.DetailListAdapter;
import com.ralvano.guichet.design.FontHelper;
import com.ralvano.guichet.model.Body;
import com.ralvano.guichet.model.DetailsHolder;
import com.ralvano.utils.RichTextUtils;
import com.ralvano.utils.URLSpanConverter;

import java.util.ArrayList;
import java.util.List;

import lu.syvatix.deguichet.R;

public class DetailActivity extends Activity {

	/**
	 * The entry being shown, read from the intent in onCreate; addBookmarkButton changes its
	 * bookmarked flag in place before saving it.
	 */
	private Body body;
	private ListView lv;
	private DetailListAdapter adapter;
	private String locale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_detail);

		// The launching intent must carry a serialized Body under "body" and a String under
		// "locale", which selects the per-language name, service, description and opening hours.
		body = (Body) getIntent().getSerializableExtra("body");
		locale = getIntent().getExtras().getString("locale");

		// name textView
		TextView nameTextView = (TextView) findViewById(R.id.nameTextView);
		nameTextView.setText(body.getName(locale));

		TextView openinghoursTitleTextView = (TextView) findViewById(R.id.openinghoursTitleTextView);

		nameTextView.setTypeface(FontHelper.arialRoundedBoldFont);
		openinghoursTitleTextView.setTypeface(FontHelper.arialRoundedBoldFont);

		// With no service text for this locale the view is GONE, so it takes no space in the
		// layout.
		if (body.getService(locale) != null && !body.getService(locale).isEmpty()) {
			TextView serviceTextView = (TextView) findViewById(R.id.serviceTextView);
			serviceTextView.setText(body.getService(locale));
		} else {
			((TextView) findViewById(R.id.serviceTextView)).setVisibility(View.GONE);
		}

		// opening hours textView
		String openingHours = body.openinghours.get(locale);
		TextView openingHoursTextView = (TextView) findViewById(R.id.openinghoursTextView);

		OpeningHoursClickListener clickListener = new OpeningHoursClickListener();

		// With missing or empty opening hours, both the title and the text become INVISIBLE, which
		// still keeps their space in the layout.
		if (openingHours != null && !openingHours.equals("")) {
			openingHoursTextView.setText(Html.fromHtml(openingHours));
			openingHoursTextView.setMovementMethod(LinkMovementMethod.getInstance());
			Linkify.addLinks(openingHoursTextView, Linkify.ALL);
			// getText() is a Spanned here because the text came from Html.fromHtml and Linkify.
			// Its URLSpans, from HTML anchors or added by Linkify, go to RichTextUtils.replaceAll
			// with a URLSpanConverter built around clickListener, whose onClick sends a tap to
			// openURL.
			openingHoursTextView.setText(RichTextUtils.replaceAll((Spanned) openingHoursTextView.getText(), URLSpan.class,
					new URLSpanConverter(clickListener)));
		} else {
			openinghoursTitleTextView.setVisibility(View.INVISIBLE);
			openingHoursTextView.setVisibility(View.INVISIBLE);
		}

		if (body.getDescription(locale) != null) {
			WebView top = (WebView) findViewById(R.id.descriptionWebView);
			top.setVerticalScrollBarEnabled(false);
			// The description is inserted as raw HTML into a body styled for justified 14px text;
			// a null description destroys the unused WebView instead.
			top.loadData(
					"<html><head></head><body style=\"text-align:justify;font-size:14px;\">" + body.getDescription(locale)
							+ "</body></html>", "text/html; charset=UTF-8", null);
			// The software layer below is also needed for the transparent background to show.
			top.setBackgroundColor(Color.TRANSPARENT);

			forceWebViewTransparency(top);
		} else {
			((WebView) findViewById(R.id.descriptionWebView)).destroy();
		}

		// add bookmark button
		Button bookmarkButton = (Button) findViewById(R.id.addBookmarkButton);
		if (body.bookmarked == 0) {
			bookmarkButton.setText(getString(R.string.addbookmark));
		} else {
			bookmarkButton.setText(getString(R.string.removebookmark));
		}

		lv = (ListView) findViewById(R.id.detailsListView);
		// The rows come from parseBodyDetails, and onItemClick reads them back by position.
		adapter = new DetailListAdapter(this, R.layout.list_detail_item, parseBodyDetails(body));
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// The header (first) and bottom (last) rows hold no details.
				if (position == 0 || position == adapter.getCount() - 1) {
					return;
				}
				// Detail rows are offset by one: position 1 gives detail 0 and position 2 gives
				// detail 1. A fax row matches no branch, so tapping it does nothing.
				DetailsHolder details = adapter.getItem(position - 1);

				if (details.key.equals("tel") || details.key.equals("tel2") || details.key.equals("tel3")
						|| details.key.equals("tel4") || details.key.equals("mobile")) {
					call(details.value);
				} else if (details.key.equals("email")) {
					email(details.value);
				} else if (details.key.equals("url")) {
					openURL(details.value);
				} else if (details.key.equals("address")) {
					openMap();
				}
			}
		});

		getListViewSize();

		lv.setDivider(null);
	}

	/**
	 * setLayerType exists only from API 11; the annotation just marks this method as targeting
	 * that level.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void forceWebViewTransparency(View view) {
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.detail, menu);
		return true;
	}

	/**
	 * Turns the body's non-empty contact fields into key/value rows in a fixed order: tel, tel2,
	 * tel3, mobile, email, url, address, fax. Null and empty strings are both skipped, so a body
	 * with only an email yields one row.
	 */
	public List<DetailsHolder> parseBodyDetails(Body body) {
		List<DetailsHolder> details = new ArrayList<DetailsHolder>();

		if (body.tel != null && !body.tel.equals(""))
			details.add(new DetailsHolder("tel", body.tel));

		if (body.tel2 != null && !body.tel2.equals(""))
			details.add(new DetailsHolder("tel2", body.tel2));

		if (body.tel3 != null && !body.tel3.equals(""))
			details.add(new DetailsHolder("tel3", body.tel3));

		if (body.mobile != null && !body.mobile.equals(""))
			details.add(new DetailsHolder("mobile", body.mobile));

		if (body.email != null && !body.email.equals(""))
			details.add(new DetailsHolder("email", body.email));

		if (body.url != null && !body.url.equals(""))
			details.add(new DetailsHolder("url", body.url));

		if (body.street != null && !body.street.equals(""))
			details.add(new DetailsHolder("address", body.getAddress(true)));

		if (body.fax != null && !body.fax.equals(""))
			details.add(new DetailsHolder("fax", body.fax));

		return details;
	}

	/**
	 * Sets the list's height to fit every row, so the list does not scroll on its own. Each row is
	 * built with getView and measured unconstrained, and the dividers between rows are added.
	 * Example: three 60 px rows with a 2 px divider give 180 + 2 × 2 = 184 px.
	 */
	public void getListViewSize() {

		if (adapter != null) {

			int totalHeight = 0;
			for (int size = 0; size < adapter.getCount(); size++) {
				View listItem = adapter.getView(size, null, lv);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = lv.getLayoutParams();
			// The divider height is read when this runs, which is before onCreate clears the
			// divider.
			params.height = totalHeight + (lv.getDividerHeight() * (adapter.getCount() - 1));

			lv.setLayoutParams(params);

			Log.i("height of listItem:", String.valueOf(totalHeight));

		} else {

			return;
		}

	}

	/**
	 * Only OK in the confirmation dialog starts ACTION_CALL with a tel: URI; the number is
	 * formatted into the dialog message, and Cancel or back just closes it.
	 */
	private void call(final String phoneNumber) {
		AlertDialog.Builder confirm = new AlertDialog.Builder(this);
		confirm.setTitle(getString(R.string.composePhoneNumberAlertTitle));
		confirm.setMessage(String.format(getString(R.string.composePhoneNumberAlertMessage), phoneNumber));

		confirm.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + phoneNumber));
				startActivity(callIntent);
			}
		});

		confirm.setNegativeButton(getString(R.string.cancel), null);

		confirm.setCancelable(true);
		confirm.create().show();
	}

	/**
	 * Offers apps that handle message/rfc822, with the address as the only recipient; if no app
	 * can handle it, a toast is shown instead.
	 */
	private void email(String to) {
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);

		sendIntent.setType("message/rfc822");
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });

		try {
			startActivity(Intent.createChooser(sendIntent, "Send"));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(DetailActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks before leaving the app; on OK the url is parsed as given and opened with ACTION_VIEW.
	 * It serves url rows and links in the opening hours.
	 */
	private void openURL(final String url) {

		AlertDialog.Builder confirm = new AlertDialog.Builder(this);
		confirm.setTitle(getString(R.string.openUrlAlertTitle));
		confirm.setMessage(getString(R.string.openUrlAlertMessage));

		confirm.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);
			}
		});

		confirm.setNegativeButton(getString(R.string.cancel), null);

		confirm.setCancelable(true);
		confirm.create().show();
	}

	private void openMap() {

		// Both coordinates at 0.0 count as no location and show an error dialog; any nonzero
		// coordinate opens MapActivity with the whole body.
		if (body.latitude != 0.0 || body.longitude != 0.0) {
			Intent i = new Intent(this, MapActivity.class);
			i.putExtra("body", body);
			startActivity(i);
		} else {
			AlertDialog.Builder confirm = new AlertDialog.Builder(this);
			confirm.setTitle(getString(R.string.error));
			confirm.setMessage(getString(R.string.no_coordinates));
			confirm.setPositiveButton(getString(R.string.ok), null);

			confirm.create().show();
		}
	}

	/**
	 * Click target for opening-hours links; url stays null until setUrl is called.
	 */
	public class OpeningHoursClickListener implements View.OnClickListener {

		private String url;

		@Override
		public void onClick(View v) {
			openURL(url);
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	// /////////////////////////////////////////////////////
	// METHODS
	// /////////////////////////////////////////////////////

	public void addBookmarkButton(View view) {
		// Flips bookmarked between 0 and 1 and relabels the button, then saves the body through
		// DataProvider and broadcasts ACTION_MAIN carrying refresh_bookmarks, the body id and the
		// new flag.
		Button boomarkButton = (Button) view;

		if (body.bookmarked == 0) {
			body.bookmarked = 1;
			boomarkButton.setText(getString(R.string.removebookmark));
		} else {
			body.bookmarked = 0;
			boomarkButton.setText(getString(R.string.addbookmark));
		}

		DataProvider dataProvider = new DataProvider(this);
		dataProvider.open();
		dataProvider.updateBody(body);

		Intent i = new Intent(Intent.ACTION_MAIN);
		i.putExtra("refresh_bookmarks", true);
		i.putExtra("id", body.id);
		i.putExtra("bookmarked", body.bookmarked);
		sendBroadcast(i);

	}

	/**
	 * Each optional field is appended only when non-null and non-empty. The phones form one block
	 * after a blank line, one labelled number per line; email, url, opening hours and description
	 * each become their own paragraph. Example: a body with only tel and url gives the name, the
	 * address, a blank line, the tel label and number, a blank line, then the url.
	 */
	public void shareButton(View view) {

		String message = body.getName(locale);
		message += "\n" + body.getAddress(false);

		message += body.tel != null && !body.tel.equals("") ? "\n\n" + getString(R.string.tel) + " " + body.tel : "";
		message += body.tel2 != null && !body.tel2.equals("") ? "\n" + getString(R.string.tel2) + " " + body.tel2 : "";
		message += body.tel3 != null && !body.tel3.equals("") ? "\n" + getString(R.string.tel3) + " " + body.tel3 : "";
		message += body.mobile != null && !body.mobile.equals("") ? "\n" + getString(R.string.mobile) + " " + body.mobile : "";
		message += body.fax != null && !body.fax.equals("") ? "\n" + getString(R.string.fax) + " " + body.fax : "";

		message += body.email != null && !body.email.equals("") ? "\n\n" + body.email : "";
		message += body.url != null && !body.url.equals("") ? "\n\n" + body.url : "";

		message += body.openinghours.get(locale) != null && !body.openinghours.get(locale).equals("") ? "\n\n"
				+ body.openinghours.get(locale) : "";

		message += body.getDescription(locale) != null && !body.getDescription(locale).isEmpty() ? "\n\n"
				+ body.getDescription(locale) : "";

		final Intent sendIntent = new Intent(Intent.ACTION_SEND);

		sendIntent.setType("message/rfc822");
		// The subject takes the name from getName()'s map for this locale, while the text uses
		// getName(locale).
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, body.getName().get(locale));
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);

		try {
			startActivity(Intent.createChooser(sendIntent, "Send"));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(DetailActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

}
