/*
 * Turns a pre-paid carrier and a recurring carrier, either of which may be null, into a styled,
 * clickable plan-details message. The constructor stores the activity and both carriers.
 * buildPlanDetailsText reads each carrier's URL type and picks one of four format strings. It
 * fills the string with link texts from getPlanUrlText and getUrlForType, or with the carriers'
 * SMS numbers, then appends a toll notice, highlights the link texts and attaches click spans for
 * the URLs from getPrepaidOrRecurringUrl. Resources and the two click spans are created on first
 * use and kept for later builds.
 */
package com.velnovel.android.da.client.common.date;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ClickableSpan;

import com.velnovel.android.da.common.fonts.FontLoader;
import com.velnovel.android.da.common.fonts.FontWeight;
import com.velnovel.android.da.common.util.ResourceHelper;
import com.velnovel.android.da.common.sdk.entities.Carrier;
import com.velnovel.android.da.common.sdk.implementation.PingCarrierUrlType;
import com.velnovel.android.daq.R;

import java.util.List;

/**
 * Builds the plan details text for pre-paid and recurring carriers.
 */
public final class CarrierPlanText
{
    private Activity activity;
    private Carrier prepaidCarrier;
    private Carrier recurringCarrier;

    private Resources resources;
    /**
     * Each span is created the first time a build needs it and is reused by later builds, so it
     * keeps the URL seen on that first build.
     */
    private ClickableSpan prepaidLinkSpan;
    private ClickableSpan recurringLinkSpan;

    public CarrierPlanText(Activity activity, Carrier prepaidCarrier, Carrier recurringCarrier)
    {
        this.activity = activity;
        this.prepaidCarrier = prepaidCarrier;
        this.recurringCarrier = recurringCarrier;
    }

    /**
     * Fetches the activity's Resources on the first call and returns the cached instance
     * afterwards.
     */
    private Resources getResources()
    {
        if (resources == null)
        {
            resources = activity.getResources();
        }

        return resources;
    }

    /**
     * Returns the first carrier in list order whose recurring flag is false, or null when the list
     * is empty or every carrier is recurring.
     */
    public static Carrier findNonRecurringCarrier(List<Carrier> carriers)
    {
        for (Carrier currentCarrier : carriers)
        {
            if (!currentCarrier.getIsRecurring())
            {
                return currentCarrier;
            }
        }

        return null;
    }

    /**
     * Mirror of findNonRecurringCarrier: returns the first carrier flagged recurring, or null when
     * there is none.
     */
    public static Carrier findRecurringCarrier(List<Carrier> carriers)
    {
        for (Carrier currentCarrier : carriers)
        {
            if (currentCarrier.getIsRecurring())
            {
                return currentCarrier;
            }
        }

        return null;
    }

    /**
     * Reads only the carriers given to the constructor. A null carrier counts as URL type None, so
     * it can never satisfy the SMS or TEL checks below. Example: a TEL pre-paid carrier with an
     * SMS recurring carrier skips the first two branches and takes the single-link Provide format,
     * whose link text comes from the pre-paid carrier.
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    public Spannable buildPlanDetailsText()
    {
        final Carrier prepaidCarrier = this.prepaidCarrier;
        final Carrier recurringCarrier = this.recurringCarrier;
        final PingCarrierUrlType prepaidUrlType = (prepaidCarrier != null ? prepaidCarrier.getPrepaidUrlType() : PingCarrierUrlType.None);
        final PingCarrierUrlType recurringUrlType = (recurringCarrier != null ? recurringCarrier.getRecurringUrlType() : PingCarrierUrlType.None);

        /* Prepare the text elements. */
        String prePaidUrlText = null;
        String recurringUrlText = null;
        String linkUrl = null;
        String secondaryLinkUrl = null;
        int textResourceIdentifier;
        String baseText = null;
        String carrierName = null;
        String tollText = null;

        // The pre-paid name wins unless it is null or empty; carrierName stays null when neither
        // carrier has a name.
        if (prepaidCarrier != null && !TextUtils.isEmpty(prepaidCarrier.getName()))
        {
            carrierName = prepaidCarrier.getName();
        }
        else if (recurringCarrier != null && !TextUtils.isEmpty(recurringCarrier.getName()))
        {
            carrierName = recurringCarrier.getName();
        }

        // A toll flag on either carrier is enough to add the charges notice.
        tollText = ((prepaidCarrier != null && prepaidCarrier.getIsToll()) || (recurringCarrier != null && recurringCarrier.getIsToll()) ? getResources().getString(R.string.CarrierChangesMayApply) : null);

        /* Figure out the base text we should use. */
        if (prepaidUrlType == PingCarrierUrlType.SMS && recurringUrlType == PingCarrierUrlType.SMS)
        {
            /* Both carriers are text-based: show details for the pre-paid and the recurring carrier. */
            textResourceIdentifier = ResourceHelper.getResourceId(activity, "IfYouDontHavePlanDetailsProvidePrePaidAndRecurring_Format", "string");
        }
        else if (prepaidUrlType == PingCarrierUrlType.TEL && recurringUrlType == PingCarrierUrlType.TEL)
        {
            /* Both carriers are tel-based: show details for the pre-paid and the recurring carrier. */
            textResourceIdentifier = ResourceHelper.getResourceId(activity, "IfYouDontHavePlanDetailsProvidePrePaid_Format", "string");
        }
        else if (prepaidUrlType == PingCarrierUrlType.TEL || recurringUrlType == PingCarrierUrlType.TEL)
        {
            /* One of the carriers is tel-based: show details for the pre-paid or else the recurring carrier. */
            textResourceIdentifier = ResourceHelper.getResourceId(activity, "IfYouDontHavePlanDetailsProvide_Format", "string");
        }
        else
        {
            /* No carrier is tel-based: show details for the pre-paid or else the recurring carrier. */
            textResourceIdentifier = ResourceHelper.getResourceId(activity, "IfYouDontHavePlanDetails_Format", "string");
        }

        /* Build the base text and URLs for the chosen resource. */
        switch (textResourceIdentifier)
        {
            // Reached only when both URL types are SMS, so both carriers are non-null here. The
            // link texts are the raw SMS numbers, and in the format arguments each payload follows
            // its number.
            case R.string.IfYouDontHavePlanDetailsProvidePrePaidAndRecurring_Format:
            {
                linkUrl = this.getPrepaidOrRecurringUrl(prepaidCarrier, null);
                secondaryLinkUrl = this.getPrepaidOrRecurringUrl(null, recurringCarrier);

                prePaidUrlText = prepaidCarrier.getSms();
                recurringUrlText = recurringCarrier.getSms();

                baseText = String.format(getResources().getString(textResourceIdentifier), carrierName, prePaidUrlText, prepaidCarrier.getSmsPayload(),
                    recurringUrlText, recurringCarrier.getSmsPayload());
                break;
            }
            // Both types are TEL, so each getPlanUrlText call below reduces to that carrier's
            // getTel value, giving one link per carrier.
            case R.string.IfYouDontHavePlanDetailsProvidePrePaid_Format:
            {
                prePaidUrlText = this.getPlanUrlText(prepaidCarrier, prepaidUrlType, null, PingCarrierUrlType.None);
                recurringUrlText = this.getPlanUrlText(null, PingCarrierUrlType.None, recurringCarrier, recurringUrlType);
                linkUrl = this.getPrepaidOrRecurringUrl(prepaidCarrier, null);
                secondaryLinkUrl = this.getPrepaidOrRecurringUrl(null, recurringCarrier);

                baseText = String.format(getResources().getString(textResourceIdentifier), carrierName, prePaidUrlText, recurringUrlText);
                break;
            }
            // Mixed or non-TEL pairs share a single link whose text and URL come from the pre-paid
            // carrier when it is present, otherwise from the recurring one. For example, a lone
            // recurring SMS carrier yields the text-this-code message and its recurring URL.
            case R.string.IfYouDontHavePlanDetailsProvide_Format:
            case R.string.IfYouDontHavePlanDetails_Format:
            {
                prePaidUrlText = this.getPlanUrlText(prepaidCarrier, prepaidUrlType, recurringCarrier, recurringUrlType);
                linkUrl = this.getPrepaidOrRecurringUrl(prepaidCarrier, recurringCarrier);

                baseText = String.format(getResources().getString(textResourceIdentifier), carrierName, prePaidUrlText);
                break;
            }
            // An identifier matching none of the cases leaves baseText and both link texts null.
            default:
            {
                break;
            }
        }

        /* Append the toll charges notice. */
        if (!TextUtils.isEmpty(tollText))
        {
            // A blank line separates the notice from the message.
            baseText = String.format("%s\n\n%s", baseText, tollText);
        }

        /* Highlight the link texts. */
        final String[] textToHighlight =
            new String[]
            {
                prePaidUrlText, recurringUrlText
            };
        // Both link texts are passed even in the single-link cases, where recurringUrlText is
        // still null.
        final Spannable spannable = UiUtils.highlightText(baseText, // Text.
            RowViewFactory.resolveThemeAttribute(activity, R.attr.color_text_default), // Default text color.
            RowViewFactory.resolveThemeAttribute(activity, R.attr.color_text_highlight), // Highlight text color.
            FontLoader.getTypeface(activity, FontWeight.Regular), // Regular.
            FontLoader.getTypeface(activity, FontWeight.SemiBold), // Semibold.
            textToHighlight); // Highlighted text segments.

        /* Only attach the link spans when there is a URL to open. */
        if (!TextUtils.isEmpty(linkUrl))
        {
            /* Make the first link text clickable. */
            final int preLinkPosition = baseText.indexOf(prePaidUrlText);

            if (prepaidLinkSpan == null)
            {
                prepaidLinkSpan = new UrlClickableSpan(activity, linkUrl);
            }

            // INCLUSIVE_EXCLUSIVE makes text inserted at the span's start part of the link, while
            // text inserted at its end stays outside it.
            spannable.setSpan(prepaidLinkSpan, preLinkPosition, preLinkPosition + prePaidUrlText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            /* Make the second link text clickable. */
            if (!TextUtils.isEmpty(secondaryLinkUrl))
            {
                // The search starts where the first link ends. If the recurring text equals the
                // pre-paid one, for example the number 611 shown twice, the second span lands on
                // the second occurrence instead of overlapping the first.
                final int secondaryLinkStartPosition = baseText.indexOf(recurringUrlText, preLinkPosition + prePaidUrlText.length());

                if (recurringLinkSpan == null)
                {
                    recurringLinkSpan = new UrlClickableSpan(activity, secondaryLinkUrl);
                }

                spannable.setSpan(recurringLinkSpan, secondaryLinkStartPosition, secondaryLinkStartPosition + recurringUrlText.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        return spannable;
    }

    /**
     * Retrieves the link text for the pre-paid carrier, or for the recurring carrier when there is no pre-paid one.
     *
     * @return The retrieved link text.
     */
    private String getPlanUrlText(Carrier prepaidCarrier, PingCarrierUrlType prePaidCarrierUrlType, Carrier recurringCarrier, PingCarrierUrlType recurringCarrierUrlType)
    {
        // When the pre-paid carrier is present, its type is used even if it is None, which yields
        // null rather than falling back to the recurring carrier.
        String planText = null;

        /* Always choose the pre-paid. */
        if (prepaidCarrier != null)
        {
            planText = this.getUrlForType(prepaidCarrier, prePaidCarrierUrlType);
        }
        else if (recurringCarrier != null)
        {
            planText = this.getUrlForType(recurringCarrier, recurringCarrierUrlType);
        }

        return planText;
    }

    /**
     * Maps a URL type to display text: USSD becomes the dial message with the tel code, SMS
     * becomes the text-this-code message with the SMS payload, and TEL gives the bare number. Any
     * other type, None included, gives null.
     */
    private String getUrlForType(Carrier carrier, PingCarrierUrlType urlType)
    {
        String urlText = null;

        switch (urlType)
        {
            case USSD:
            {
                urlText = String.format(getResources().getString(R.string.Dial_Format), carrier.getTelCode());
                break;
            }
            case SMS:
            {
                urlText = String.format(getResources().getString(R.string.TextThemThisCode_Format), carrier.getSmsPayload());
                break;
            }
            case TEL:
            {
                urlText = carrier.getTel();
                break;
            }
        }

        return urlText;
    }

    /***
     * Retrieves the URL for the pre-paid or recurring carrier, this method should always choose the pre-paid if available.
     *
     * @return The retrieved URL.
     */
    private static String getPrepaidOrRecurringUrl(Carrier prepaidCarrier, Carrier recurringCarrier)
    {
        /* Always choose the pre-paid. */
        return (prepaidCarrier != null ? prepaidCarrier.getPrepaidUrl() : (recurringCarrier != null ? recurringCarrier.getRecurringUrl() : null));
    }
}
