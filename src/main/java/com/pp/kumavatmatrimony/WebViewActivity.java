/*
 * Loads the "url" extra in a WebView with JavaScript enabled and uses the "title" extra as the
 * title. Without a connection it shows a message and closes at once.
 */
package com.pp.kumavatmatrimony;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.kumavatmatrimony.utilities.ConnectionDetector;

/**
 * Shows the page of the extra "url" under the title of the extra "title".
 */
public class WebViewActivity extends AppCompatActivity {

    WebView webView;
    ConnectionDetector connectionDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());

        // The empty-string prefix turns a missing title into the text "null" rather than a null
        // title.
        setTitle("" + getIntent().getStringExtra("title"));

        connectionDetector = new ConnectionDetector(this);
        if (connectionDetector.isConnectingToInternet()) {
            webView.loadUrl(getIntent().getStringExtra("url"));
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
