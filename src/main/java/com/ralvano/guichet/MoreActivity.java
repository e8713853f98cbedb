/*
 * Shows a language-specific local HTML page in a WebView and turns phone, web and mail links in it
 * into native actions. onCreate sets locale once. locale also picks the credits and legal pages
 * that the two button methods pass to FullscreenWebActivity. The WebViewClient sends each
 * intercepted URL, by scheme, to call, openURL or email. call and openURL ask for confirmation
 * before starting an external intent, while email goes straight to a chooser.
 */
package com.ralvano.guichet;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import lu.syvatix.deguichet.R;

public class MoreActivity extends Activity {
    /**
     * Suffix for asset file names: always "en", "de" or "fr". onCreate sets it before any page or
     * button uses it.
     */
    private String locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        // Any language other than English or German falls back to French. For example, an Italian
        // device ("it") gets locale "fr" and loads other_fr.html.
        String lang_code = getApplication().getResources().getConfiguration().locale.getLanguage();
        if(lang_code.equals("en"))
            locale = "en";
        else if(lang_code.equals("de"))
            locale = "de";
        else
            locale = "fr";

        // Phone, web and mail links from the page are handled natively
        WebViewClient webClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if(url.startsWith("tel:")) {
                    call(url.replaceFirst("^tel:(//)?", ""));
                } else if(url.startsWith("http:")) {
                    openURL(url);
                } else if(url.startsWith("mailto:")) {
                    email(url.substring(("mailto:").length()));
                }

                // Returning true stops the WebView from loading any intercepted URL itself. URLs
                // whose scheme matches none of the branches above are dropped.
                return true;
            }

            // Applies the same scheme routing to every resource the page loads, not only to link
            // navigations.
            @Override
            public void onLoadResource(WebView view, String url)
            {
                if(url.startsWith("tel:")) {
                    call(url.replaceFirst("^tel:(//)?", ""));
                } else if(url.startsWith("http:")) {
                    openURL(url);
                } else if(url.startsWith("mailto:")) {
                    email(url.substring(("mailto:").length()));
                }
            }
        };

        WebView webView = (WebView) findViewById(R.id.webView);

        // The layout background shows through the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl("file:///android_asset/html/other_" + locale + ".html");

        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(webClient);
    }

    /**
     * Switches the view to software rendering. The annotation marks the API level that
     * setLayerType needs.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void forceWebViewTransparency(View view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.more, menu);
        return true;
    }

    /**
     * Opens the credits page for the current locale in FullscreenWebActivity, with the asset URL
     * and the isOtherTab flag as extras. legalnoticeButton does the same with the legal page.
     */
    public void creditsButton(View view) {
        Intent i = new Intent(getApplicationContext(), FullscreenWebActivity.class);
        i.putExtra("url", "file:///android_asset/html/credits_" + locale + ".html");
        i.putExtra("isOtherTab", true);
        startActivity(i);
    }

    public void legalnoticeButton(View view) {
        Intent i = new Intent(getApplicationContext(), FullscreenWebActivity.class);
        i.putExtra("url", "file:///android_asset/html/legal_" + locale + ".html");
        i.putExtra("isOtherTab", true);
        startActivity(i);
    }

    /**
     * Shows a cancelable dialog with the number filled into the message. Only OK starts
     * ACTION_CALL, which places the call directly instead of opening the dialer. Cancel or Back
     * just close the dialog.
     */
    private void call(final String phoneNumber)
    {
        AlertDialog.Builder confirm = new AlertDialog.Builder(this);
        confirm.setTitle(getString(R.string.composePhoneNumberAlertTitle));
        confirm.setMessage(String.format(getString(R.string.composePhoneNumberAlertMessage), phoneNumber));
        confirm.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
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

    private void email(String to)
    {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("message/rfc822");
        // The address arrives with "mailto:" already removed. It is wrapped in a one-element array
        // because EXTRA_EMAIL takes an array of recipients.
        sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { to });

        try {
            startActivity(Intent.createChooser(sendIntent, "Send"));
        } catch (android.content.ActivityNotFoundException ex) {
            // If no app can take the chooser, a short toast is shown and the exception goes no
            // further.
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void openURL(final String url)
    {
        // Same confirm-then-launch pattern as call, but the message does not show the URL. Only OK
        // hands the URL to ACTION_VIEW.
        AlertDialog.Builder confirm = new AlertDialog.Builder(this);
        confirm.setTitle(getString(R.string.openUrlAlertTitle));
        confirm.setMessage(getString(R.string.openUrlAlertMessage));
        confirm.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });
        confirm.setNegativeButton(getString(R.string.cancel), null);
        confirm.setCancelable(true);
        confirm.create().show();
    }

}
