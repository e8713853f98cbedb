/*
 * Offers two buttons that open the citizens or business news page in FullscreenWebActivity, with
 * the web address chosen by device language. onCreate sets the buttons' font, reduces the language
 * to en, de or fr, and fills links with one inner map per language. The button methods then look
 * up links by locale and button key, so they rely on onCreate having run first.
 */
package com.ralvano.guichet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.ralvano.guichet.design.FontHelper;

import java.util.HashMap;

import lu.syvatix.deguichet.R;

public class NewsActivity extends Activity {
    /**
     * Always "en", "de" or "fr", and each of these is put into links, so the outer lookup in the
     * button methods finds a map.
     */
    String locale;

    // locale -> { "citizens": news link for citizens, "business": news link for business }
    HashMap<String, HashMap<String, String>> links = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);

		((Button)findViewById(R.id.citizensButton)).setTypeface(FontHelper.FreigSanMedFont);
		((Button)findViewById(R.id.businessButton)).setTypeface(FontHelper.FreigSanMedFont);

        // Any language other than English or German, for example "pt", maps to "fr".
        String lang_code = getApplication().getResources().getConfiguration().locale.getLanguage();
        if(lang_code.equals("en"))
            locale = "en";
        else if(lang_code.equals("de"))
            locale = "de";
        else
            locale = "fr";

        HashMap<String, String> links_fr = new HashMap<String, String>();
        links_fr.put("citizens", "http://www.guichet.public.lu/citoyens/fr/actualites/index.html");
        links_fr.put("business", "http://www.guichet.public.lu/entreprises/fr/actualites/index.html");
        links.put("fr", links_fr);

        HashMap<String, String> links_en = new HashMap<String, String>();
        links_en.put("citizens", "http://www.guichet.public.lu/citoyens/en/actualites/index.html");
        links_en.put("business", "http://www.guichet.public.lu/entreprises/en/actualites/index.html");
        links.put("en", links_en);

        HashMap<String, String> links_de = new HashMap<String, String>();
        links_de.put("citizens", "http://www.guichet.public.lu/citoyens/de/actualites/index.html");
        links_de.put("business", "http://www.guichet.public.lu/entreprises/fr/actualites/index.html");
        links.put("de", links_de);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.news, menu);
		return true;
	}

	public void citizensButton(View view) {
		Intent i = new Intent(getApplicationContext(), FullscreenWebActivity.class);
        // Two-level lookup: with locale "de", links.get("de").get("citizens") yields the German
        // citizens news address, which is sent as the url extra.
        i.putExtra("url", links.get(locale).get("citizens"));
		startActivity(i);
	}
	  
	public void businessButton(View view) {		
		Intent i = new Intent(getApplicationContext(), FullscreenWebActivity.class);
        i.putExtra("url", links.get(locale).get("business"));
		startActivity(i);
	}

}
