/*
 * Clickable text span that opens a phone or send-to URL from an activity. On click it first sends
 * a check-in tagged with the carrier call-to-action reason, when the activity implements
 * IDataManagerServiceActivity. It then starts a dial or send-to intent for the URL. Exceptions
 * from either step are caught and logged. updateDrawState is overridden empty, so the default link
 * color and underline are not applied.
 */
package com.velnovel.android.da.client.common.date;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.interfaces.IDataManagerServiceActivity;

public final class UrlClickableSpan extends ClickableSpan
{

    /******************************************************************************************************************
     * Declarations. *
     ******************************************************************************************************************/

    private String url;
    /**
     * Used both to start the intent and, when it implements IDataManagerServiceActivity, to send
     * the check-in.
     */
    private Activity activity;

    /******************************************************************************************************************
     * Constructor. *
     ******************************************************************************************************************/

    /**
     * Default constructor.
     * 
     * @param urlParam - The Url that this ClickableSpan will launch.
     */
    public UrlClickableSpan(Activity activityParam, String urlParam)
    {
        // Call base constructor.
        super();

        // Initialize Url.
        this.url = urlParam;
        
        // Initialize Activity so IDataManagerServiceActivity extensions can be leveraged.
        this.activity = activityParam;
    }

    /******************************************************************************************************************
     * Overrides. *
     ******************************************************************************************************************/

    /* (non-Javadoc)
     * @see android.text.style.ClickableSpan#updateDrawState(android.text.TextPaint)
     */
    @Override
    public final void updateDrawState(TextPaint ds)
    {
        // Retain styling.
    }

    /* (non-Javadoc)
     * @see android.text.style.ClickableSpan#onClick(android.view.View)
     */
    @Override
    public final void onClick(View widget)
    {
        Logger.log("--> onClick(Url [%s])", this.url);

        try
        {
            // The check-in runs inside the same try as the launch, so an exception there also
            // skips the intent.
            if (this.activity instanceof IDataManagerServiceActivity)
            {
                Logger.log("CheckInReasonEnum [%s]", CheckInReasonEnum.PingCarrierCtaTapped.name());
                ((IDataManagerServiceActivity) this.activity).syncSendCheckInWithReason(CheckInReasonEnum.PingCarrierCtaTapped);
            }
            
            // Initialize intent to handle Url.
            String action = (this.url.startsWith("tel") ? Intent.ACTION_DIAL : Intent.ACTION_SENDTO);
        	// A URL starting with tel opens the dialer through ACTION_DIAL. Any other URL, such as
        	// a mailto URI, goes to ACTION_SENDTO.
        	Intent linkIntent = new Intent(action, Uri.parse(this.url));
        	linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	
        	// Launch.
        	this.activity.startActivity(linkIntent);
        }
        // Trap and log launching exceptions.
        catch(Exception e)
        {
            // A null url also ends here, because startsWith throws before any intent is built.
            Logger.log("UrlClickableSpan", Logger.log("Error launching intent [%s]. Error [%s]", this.url, e.getMessage()));
        }
    }

}
