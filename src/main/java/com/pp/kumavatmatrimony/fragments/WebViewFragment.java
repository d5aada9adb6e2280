/*
 * Shows a web page inside the app: the "title" argument goes to the host's action bar, and the
 * "url" argument is loaded into a WebView with JavaScript and zoom controls enabled. When offline
 * it shows a toast and asks the host to pop back instead.
 */
package com.pp.kumavatmatrimony.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pp.kumavatmatrimony.R;
import com.pp.kumavatmatrimony.utilities.ConnectionDetector;
import com.pp.kumavatmatrimony.utilities.DBHelper;
import com.pp.kumavatmatrimony.utilities.StartNewFragment;

public class WebViewFragment extends Fragment
{
    Activity hostActivity;
    StartNewFragment fragmentStarter;

    WebView webView;

    DBHelper dbHelper;
    ConnectionDetector connectionDetector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final View v = inflater.inflate(R.layout.fragment_webview, container, false);

        hostActivity = getActivity();

        // The host must implement StartNewFragment, or this cast throws ClassCastException.
        fragmentStarter = (StartNewFragment) getActivity();

        webView = v.findViewById(R.id.webView);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // A plain WebViewClient keeps the links the page follows inside this WebView rather than
        // sending them to an external browser.
        webView.setWebViewClient(new WebViewClient());

        dbHelper = new DBHelper(hostActivity);
        connectionDetector = new ConnectionDetector(hostActivity);

        Bundle bundle = getArguments();

        // Without arguments nothing is loaded and the title stays as it was.
        if(bundle != null)
        {
            fragmentStarter.setActionBarTitle(bundle.getString("title"));

            if(connectionDetector.isConnectingToInternet())
            {
                webView.loadUrl(bundle.getString("url"));
            }
            else
            {
                Toast.makeText(hostActivity, "Please check your internet connection", Toast.LENGTH_LONG).show();

                fragmentStarter.popBack("", 0);
            }
        }

        return v;
    }
}
