/*
 * Clickable text span that opens a URL inside WebViewActivity, passed as the content_url extra,
 * unless the owning activity reports navigation as blocked. It draws the link bold and without
 * underline, in the color the activity resolves from its primary theme attribute.
 */
package com.velnovel.android.da.client.common.date;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.velnovel.android.da.client.common.activity.UsageViewBaseActivity;
import com.velnovel.android.da.client.common.activity.WebViewActivity;
import com.velnovel.android.daq.R;

public final class WebLinkSpan extends ClickableSpan
{
    /******************************************************************************************************************
     * Fields. *
     ******************************************************************************************************************/

    private String url;
    private UsageViewBaseActivity activity;

    /******************************************************************************************************************
     * Constructor. *
     ******************************************************************************************************************/

    /**
     * Default constructor.
     * 
     * @param uri - The Url that this ClickableSpan will launch.
     */
    public WebLinkSpan(UsageViewBaseActivity currActivity, String uri)
    {
        // Call base constructor.
        super();

        this.activity = currActivity;
        this.url = uri;
    }

    /******************************************************************************************************************
     * Overrides. *
     ******************************************************************************************************************/

    @Override
    public final void onClick(View widget)
    {
        // When navigation is blocked the click is dropped; nothing is retried or queued.
        if (! this.activity.isNavigationBlocked() )
        {
            Intent myIntent = new Intent(this.activity, WebViewActivity.class);          
            // The URL is the only data handed to WebViewActivity.
            myIntent.putExtra("content_url", this.url);
    
            this.activity.startActivity(myIntent);
        }
    }

    @Override
    public final void updateDrawState(TextPaint ds)
    {
        // The resolved value goes straight to setColor, so it is used as a packed color despite
        // the name colorId.
        final int colorId = this.activity.resolveThemeAttribute(R.attr.color_primary_1);
        ds.setColor(colorId);
        ds.setUnderlineText(false);
        // Derives a bold variant of the paint's current typeface, keeping its family.
        ds.setTypeface(Typeface.create(ds.getTypeface(), Typeface.BOLD));
    }
}
