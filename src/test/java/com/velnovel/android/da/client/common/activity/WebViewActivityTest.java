package com.velnovel.android.da.client.common.activity;

import static com.velnovel.android.da.client.common.activity.ScreenFlow.find;
import static com.velnovel.android.da.client.common.activity.ScreenFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velnovel.android.da.AppTestRunner;
import com.velnovel.android.daq.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class WebViewActivityTest {

    private final ScreenFlow flow = new ScreenFlow();

    @After
    public void tearDown() {
        flow.close();
    }

    @Test
    public void privacyLinkOpensThePageAndMailLinksGoToTheMailApp() {
        final Activity welcome = flow.launch();
        final TextView terms = find(welcome, R.id.termsOfUse);
        final Spanned text = (Spanned) terms.getText();
        final int at = text.toString().indexOf(welcome.getString(R.string.PrivacyPolicy));
        // What LinkMovementMethod does with a tap on the link
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(terms);
        final Activity page = flow.follow(welcome);
        assertTrue(page instanceof WebViewActivity);
        final WebView web = find(page, R.id.webview);
        assertEquals("http://www.app-site.example/privacy-policy/", shadowOf(web).getLastLoadedUrl());

        // Links in the page: a web page loads in the view, a mail address goes to the mail app
        final WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, "http://www.app-site.example/disclaimer/"));
        assertEquals("http://www.app-site.example/disclaimer/", shadowOf(web).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:privacy@app-site.example"));
        final Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:privacy@app-site.example", mail.getDataString());

        tap(find(page, R.id.done_button));
        assertTrue(page.isFinishing());
    }
}
