/*
 * Shows a web page in a full-screen WebView with JavaScript enabled. The URL comes from the
 * "content_url" extra, or a fixed disclaimer page when the intent carries no extras. The done
 * button and the back key both finish the activity instead of stepping back through page history.
 * A nested WebViewClient routes each link: nothing loads while isNavigationBlocked() is true,
 * mailto links go to an external app, and every other URL loads again in the same view.
 */
package com.velnovel.android.da.client.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnovel.android.da.client.common.view.CustomTypeFaceButton;
import com.velnovel.android.daq.R;

import java.util.regex.Pattern;

public class WebViewActivity extends UsageViewBaseActivity {

    private Activity hostActivity;

    /* -------------------- Activity Overrides -------------------- */

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_view);

        // Kept so the nested client and listener can refer to this activity through a field.
        hostActivity = this;

        String uri;
        if (getIntent().getExtras() != null) {
            uri = (String) getIntent().getExtras().get("content_url");
        } else {
            uri = "http://www.app-site.example/disclaimer/";
        }

        ((CustomTypeFaceButton) this.findViewById(R.id.done_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = (WebView) findViewById(R.id.webview);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(uri);
        webView.setWebViewClient(new UrlOverrideWebViewClient());
    }

    @Override
    protected final boolean hasDrawer() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back always closes the page, even when the WebView has earlier pages in its history.
        this.finish();
    }

    @Override
    protected final boolean hasActionBar() {
        return false;
    }

    /* -------------------- Helper Classes -------------------- */

    private final class UrlOverrideWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;
            new StringBuilder("New Content Page: ").append(Uri.parse(url));
            // Returning true tells the WebView the URL was handled, so a blocked navigation loads
            // nothing.
            if (isNavigationBlocked()) {
                handled = true;
            }
            else {
                // mailto links are handed to an external app
                final String pdfFilter = "^mailto";
                if (Pattern.compile(pdfFilter).matcher(Uri.parse(url).toString()).find()) {
                    // ACTION_VIEW with the mailto URI lets the system pick an app to handle the
                    // link; returning true stops the WebView from trying to load it.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    handled = true;
                }
                else {
                    // Everything else is loaded in this view
                    view.loadUrl(url);
                }
            }

            return handled;
        }

    }

    @Override
    protected final void refetchAllUsage() {
        // This page has no usage data, so a refetch only clears the loading state.
        setLoading(false);
    }

}
