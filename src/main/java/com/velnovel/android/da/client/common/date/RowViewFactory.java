package com.velnovel.android.da.client.common.date;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.daq.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates row views used for building screens.
 *
 */
public final class RowViewFactory
{
    /** The next generated view ID. */
    private static final AtomicInteger nextViewId = new AtomicInteger(1);

    /**
     * Creates a row view, inflates, and returns it. This row is typically used to add header to data subsections in screens.
     *
     * @param headerText Row content header text.
     * @param layoutInflater The layout inflater used to inflate row view XML.
     * @param parentViewGroup The parent view group used for the row's layout parameters.
     *
     * @return The inflated row view.
     */
    public static View createHeaderRow(final String headerText, final LayoutInflater layoutInflater, final ViewGroup parentViewGroup)
    {
        // attachToRoot is false, so the parent only supplies layout params and the caller must add
        // the row itself.
        final View headerRow = layoutInflater.inflate(R.layout.row_header, parentViewGroup, false);

        // The header layout must contain a view with this ID, or findViewById returns null and
        // setText throws.
        final TextView headerTextTextView = (TextView)headerRow.findViewById(com.zendesk.sdk.R.id.title);
        headerTextTextView.setText(headerText);

        return headerRow;
    }

    /**
     * Creates a row view, inflates and returns it. This row is typically used to add header to data subsections in screens borrowing a
     * resource ID to retrieve the title text.
     *
     * @param context The calling context (i.e. Activity or Fragment)
     * @param stringResourceId The title resource ID
     * @param layoutInflater The layout inflater used to inflate row view XML.
     * @param parentViewGroup The parent view group used for the row's layout parameters.
     *
     * @return The inflated row view.
     */
    public static View createHeaderRowFromResource(final Context context, final int stringResourceId, final LayoutInflater layoutInflater,
        final ViewGroup parentViewGroup)
    {
        // The string is resolved first, so an unknown resource ID throws before anything is
        // inflated.
        return createHeaderRow(context.getResources().getString(stringResourceId), layoutInflater, parentViewGroup);
    }

    /**
     * Creates a row view, inflates and returns it.
     *
     * @param title Row title text.
     * @param description Row description text.
     * @param layoutId The layout ID used to inflate the row view.
     * @param layoutInflater The layout inflater used to inflate row view XML.
     *
     * @return The inflated row view.
     */
    private static View createRow(final String title, final String description, final int layoutId, final LayoutInflater layoutInflater)
    {
        // With no parent, the root element's layout_ attributes are not applied, so the container
        // the row is added to decides its size.
        final View row = layoutInflater.inflate(layoutId, null);

        /* Set the title text. */
        final TextView titleTextView = (TextView)row.findViewById(com.zendesk.sdk.R.id.title);
        titleTextView.setText(title);

        /* Determine if we need to hide or show the description. */
        final TextView descriptionTextView = (TextView)row.findViewById(R.id.description);

        // A null or empty description is hidden with GONE, so it takes no space in the row.
        if (description != null && !description.isEmpty())
        {
            descriptionTextView.setText(description);
            descriptionTextView.setVisibility(TextView.VISIBLE);
        }
        else
        {
            descriptionTextView.setVisibility(View.GONE);
        }

        return row;
    }

    /**
     * Creates a row view, inflates and returns it.
     *
     * @return The inflated custom alarms row view.
     */
    public static View createCustomAlarmsRow(final Context context, final LayoutInflater layoutInflater)
    {
        // The empty description hides the description view.
        return createRow(context.getResources().getString(R.string.AlarmsScreen_Title_SetCustomAlarms), // Title.
            "", // Description.
            R.layout.row_text, // Layout.
            layoutInflater); // Layout inflater.
    }

    /**
     * Creates a row view, inflates and returns it.
     *
     * @return The inflated checkbox row view.
     */
    public static View createCheckboxRow(final String title, final String description, final LayoutInflater layoutInflater)
    {
        return createRow(title, // Title.
            description, // Description.
            R.layout.row_checkbox, // Layout.
            layoutInflater); // Layout inflater.
    }

    /**
     * Creates a checkbox row view without a description, inflates and returns it.
     */
    public static View createTextRow(final Context context, final int titleId, final LayoutInflater layoutInflater)
    {
        // The empty body hides the description view of the checkbox layout.
        final String title = context.getResources().getString(titleId);
        final String body = "";
        return createCheckboxRow(title, body, layoutInflater);
    }

    /**
     * Creates a row view, inflates and returns it.
     *
     * @return The inflated checkbox row view.
     */
    public static View createCheckboxRowFromResources(final Context context, final int titleTextId, final int descriptionTextId, final LayoutInflater layoutInflater)
    {
        // Both strings are resolved here; a description resource that resolves to an empty string
        // hides the description view.
        return createCheckboxRow(context.getResources().getString(titleTextId), // Title.
            context.getResources().getString(descriptionTextId), // Description.
            layoutInflater); // Layout inflater.
    }

    public static View createRadioRow(final Context context, final int titleTextId, final LayoutInflater layoutInflater)
    {
        // Radio rows never show a description.
        return RowViewFactory.createRow(context.getResources().getString(titleTextId), // Title.
            "", // Description.
            R.layout.row_radio, // Layout.
            layoutInflater); // Layout inflater.
    }

    /**
     * Creates an alarms row view, inflates and returns it.
     *
     * @return The inflated alarm row.
     */
    public static View createAlarmRow(final Context context, final int titleTextId, final LayoutInflater layoutInflater)
    {
        return RowViewFactory.createRow(context.getResources().getString(titleTextId), // Title.
            "", // Description.
            R.layout.row_alarm, // Layout.
            layoutInflater); // Layout inflater.
    }

    /**
     * Hides the line break view contained within the row embedded in the provided <code>parentView</code>.
     *
     * @param parentView The view containing the line break.
     */
    public static void hideLineBreak(final View parentView)
    {
        // Rows without a line break view are left unchanged.
        final View lineBreak = parentView.findViewById(R.id.line_break);

        if (lineBreak != null)
        {
            // INVISIBLE keeps the line break's space, so the row height does not change.
            lineBreak.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Retrieves a theme attribute from {@link android.content.res.Resources.Theme} object.
     *
     * @param context The context to retrieve the theme from.
     * @param themeAttr The theme attribute to resolve.
     *
     * @return The attribute value.
     */
    public static int resolveThemeAttribute(Context context, int themeAttr)
    {
        /* Attempt to resolve the attribute against the current theme. */
        final Resources.Theme theme = context.getTheme();
        final TypedValue themeAttributeValue = new TypedValue();
        // When the attribute is missing from the theme, data keeps the TypedValue default of 0.
        theme.resolveAttribute(themeAttr, themeAttributeValue, true);

        /* Return the resolved value. */
        return themeAttributeValue.data;
    }

    /**
     * Retrieves the theme button border drawable for onboarding screens.
     *
     * @param context The context from which the button border's drawable will be retrieved.
     *
     * @return The onboarding button border drawable.
     */
    public static Drawable getButtonBorderDrawable(final Context context)
    {
        final int[] attributes =
            new int[]
            {
                R.attr.onboarding_button_border
            };
        final TypedArray ta = context.getTheme().obtainStyledAttributes(attributes);
        // Index 0 matches the single attribute in the array, and 0 is returned when the theme does
        // not set it.
        final int resId = ta.getResourceId(0, 0);
        final Drawable drawable = context.getResources().getDrawable(resId);
        // The array is recycled only after the ID has been read, and must not be used afterwards.
        ta.recycle();
        return drawable;
    }

    /**
     * Creates a unique view ID; uses the platform generator on API 17 and later.
     */
    public static int createUniqueViewId()
    {
        // SDK_INT is fixed for the device, so a process only ever uses one of the two generators.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            for (;;)
            {
                // IDs run from 1 to 0x00FFFFFF. Larger values have a nonzero top byte, the range
                // taken by resource-generated IDs.
                final int result = nextViewId.get();
                /* Keep IDs within 0x00FFFFFF. */
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF)
                {
                    // When the counter holds 0x00FFFFFF, that value is returned and the counter
                    // restarts at 1.
                    newValue = 1; // Roll over to 1, not 0.
                }
                // If another thread advanced the counter since the read, the swap fails and the
                // loop retries, so no two callers get the same ID.
                if (nextViewId.compareAndSet(result, newValue))
                {
                    return result;
                }
            }
        }
        else
        {
            return View.generateViewId();
        }
    }
}
