/*
 * Shows a dialog that reports a gap in tracked data usage. newInstance stores a MissingData
 * parcelable in the arguments, and onCreateDialog reads it back. From it, onCreateDialog builds a
 * two-paragraph message with two formatted dates and a day count, then sets the message as the
 * body text with the dates and the contact phrase emphasised. configureContent trims the inherited
 * onboarding layout down to a header, a body and OK/Adjust buttons. A date format created on first
 * use is shared by both date fields.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;

import com.velnovel.android.da.client.common.data.MissingData;
import com.velnovel.android.da.client.common.date.BestFitDateFormat;
import com.velnovel.android.da.client.common.date.RowViewFactory;
import com.velnovel.android.da.client.common.date.UiUtils;
import com.velnovel.android.da.common.fonts.FontLoader;
import com.velnovel.android.da.common.fonts.FontWeight;
import com.velnovel.android.daq.R;

import java.text.Format;
import java.util.Date;

public final class MissingDataDialog extends OnBoardingDialog {
    /**
     * Cached on first use by getDateFormat, so both dates in one dialog use one format instance.
     */
    private Format dateFormat;

    public static MissingDataDialog newInstance(MissingData missingData) {
        // The factory call must return a MissingDataDialog for this DialogType, or the cast
        // throws. Its arguments bundle must be non-null, because the data is added to it directly.
        MissingDataDialog dialog = (MissingDataDialog) DialogFragmentBase.createWithOptions(DialogType.MissingDataDialog, null, 1, null);
        Bundle dialogArgs = dialog.getArguments();
        dialogArgs.putParcelable("missing_data", missingData);
        dialog.setArguments(dialogArgs);

        return dialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The result goes into the inherited dialog field rather than a local, and that field is
        // what this method returns.
        dialog = super.onCreateDialog(savedInstanceState);

        // Get missing data info.
        MissingData missingData = getArgs().getParcelable("missing_data");

        // periodStartTime and earliestUsageTime are epoch milliseconds, and both go through the same cached
        // format. The "missing_data" argument must be present, or these reads fail.
        String formattedDateStart = getDateFormat().format(new Date(missingData.periodStartTime));
        String formattedDateEnd = getDateFormat().format(new Date(missingData.earliestUsageTime));
        // The missing day count fills the Days_format template, and the result becomes the middle
        // argument of the info sentence.
        String formattedMissingDataLength = String.format(
                getResources().getString(R.string.Days_format), missingData.getMissingDayCount()
        );
        String contactFormat = getResources().getString(R.string.ContactYourMobileProvider);
        String incompleteDataFormat = getResources().getString(R.string.IncompleteDataPopup_DataUsedSummary);

        // Format string.
        String infoFormatted = String
                .format(getResources().getString(R.string.Notification_DateStartTrackingData_format),
                        formattedDateStart,
                        formattedMissingDataLength,
                        formattedDateEnd);

        // The contact phrase and the incomplete-data summary are passed as the two arguments of
        // the second sentence.
        String contactFormatted = String
                .format(getResources().getString(R.string.Notification_YouCanFindOutHowMuchData_format), contactFormat, incompleteDataFormat);

        // The blank line splits the message into two paragraphs: dates and length first, then
        // where to find out more.
        String message = String
                .format("%s\n\n%s",
                        infoFormatted,
                        contactFormatted);

        // These are the exact strings inserted into the message above, so each one appears
        // verbatim in it for highlightText to find.
        String[] highlightedParts = {formattedDateStart, formattedDateEnd, contactFormat};
        Typeface regularTypeface = FontLoader.getTypeface(getActivity(), FontWeight.Regular);
        Typeface semiBoldTypeface = FontLoader.getTypeface(getActivity(), FontWeight.SemiBold);
        int textColor = RowViewFactory.resolveThemeAttribute(getActivity(), R.attr.color_text_default);

        // Both colour arguments are the same theme text colour, so the highlighted parts differ
        // from the rest only by typeface: SemiBold against Regular.
        Spannable highlight = UiUtils.highlightText(message,
                                               textColor,
                                               textColor,
                                               regularTypeface,
                                               semiBoldTypeface,
                                               highlightedParts
        );

        // Set text descriptions.
        setHeaderText(getResources().getString(R.string.Missing_Data));

        setBodyText(highlight);

        return dialog;
    }

    /**
     * The base setup runs first, and the lines below then override parts of it: no checklist, no
     * subtext, OK on the left and Adjust on the right.
     */
    @Override
    public final void configureContent() {
        super.configureContent();

        // Remove checklist.
        hideChecklist();

        // Remove subtext.
        setSubtext(null);

        // Configure left button.
        setLeftButtonText(getResources().getString(R.string.OK));

        // Configure right button.
        setRightButtonText(getResources().getString(R.string.Adjust));
    }

    /**
     * Lazily builds the "MMMd" best-fit format on the first call and returns the cached instance
     * afterwards.
     */
    private Format getDateFormat() {
        if (dateFormat == null) {
            dateFormat = BestFitDateFormat.getFormat("MMMd");
        }

        return dateFormat;
    }
}
