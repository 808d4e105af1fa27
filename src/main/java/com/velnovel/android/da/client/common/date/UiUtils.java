package com.velnovel.android.da.client.common.date;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.da.client.common.view.CustomTypefaceSpan;
import com.velnovel.android.da.common.sdk.entities.LeanplumEventsEnum;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.util.AnalyticsTracker;
import com.velnovel.android.daq.R;

import net.simonvt.numberpicker.NumberPicker;

import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Text styling, input and view helpers shared by the client screens.
 */
public final class UiUtils {
    private static List<String> hourLabels;
    private static Locale hourLabelsLocale;

    private UiUtils() {
    }

    /** Builds the shared caches (the hour labels) for the current locale, once per locale. */
    public static synchronized void ensureInitialized() {
        Locale locale = Locale.getDefault();
        if (hourLabels == null || !locale.equals(hourLabelsLocale)) {
            Format format = BestFitDateFormat.getFormat("h a");
            Calendar calendar = Calendar.getInstance();
            List<String> labels = new ArrayList<>(24);
            for (int hour = 0; hour < 24; hour++) {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, 0);
                labels.add(format.format(calendar.getTime()));
            }
            hourLabels = Collections.unmodifiableList(labels);
            hourLabelsLocale = locale;
        }
    }

    // ---- styled text ----

    /**
     * The template, with the part filled in where it has a format conversion, drawn in the
     * first colour and typeface; the part is drawn in the second.
     */
    public static Spannable buildHighlightedText(String template, String part, int color, int partColor,
                                                 Typeface typeface, Typeface partTypeface) {
        String text = template.contains("%") ? String.format(template, part) : template;
        return highlightText(text, color, partColor, typeface, partTypeface, new String[]{part});
    }

    /**
     * The text in the default colour and regular typeface, with each occurrence of the parts
     * (null parts are skipped) in the highlight colour and semibold typeface.
     */
    public static Spannable highlightText(String text, int defaultColor, int highlightColor, Typeface regular,
                                          Typeface semiBold, String[] parts) {
        SpannableString spannable = new SpannableString(text);
        style(spannable, 0, text.length(), defaultColor, regular);
        for (String part : parts) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            for (int start = text.indexOf(part); start >= 0; start = text.indexOf(part, start + part.length())) {
                style(spannable, start, start + part.length(), highlightColor, semiBold);
            }
        }
        return spannable;
    }

    /** The action bar title in the typeface, colour and pixel size given. */
    public static CharSequence formatTitle(String title, Typeface typeface, int color, int sizePx) {
        SpannableString spannable = new SpannableString(title);
        style(spannable, 0, title.length(), color, typeface);
        spannable.setSpan(new AbsoluteSizeSpan(sizePx), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static String formatString(String format, String argument) {
        return String.format(format, argument);
    }

    /** The icon-font glyph of a plan: mobile, shared mobile, roaming or Wi-Fi. */
    public static String getIconText(Context context, PlanModeTypeEnum planModeType, boolean shared) {
        switch (planModeType) {
            case Roaming:
                return context.getString(R.string.ic_roaming);
            case Wifi:
                return context.getString(R.string.ic_wifi);
            default:
                return context.getString(shared ? R.string.ic_shared : R.string.ic_mobile);
        }
    }

    // ---- dates and pickers ----

    /** The 24 hour-of-day labels ("12 AM" to "11 PM" in English), indexed by hour. */
    public static List<String> getHourLabels() {
        ensureInitialized();
        return hourLabels;
    }

    /** The day of the month as shown in the user's locale. */
    public static Object getDisplayDayOfMonth(Context context, int dayOfMonth) {
        return String.format(Locale.getDefault(), "%d", dayOfMonth);
    }

    /** The date on the same day at the start of the given hour. */
    public static Date withHour(Date date, int hourOfDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** Makes the picker pick an hour of the day, shown with the hour labels. */
    public static void setUpHourPicker(Context context, NumberPicker picker) {
        List<String> labels = getHourLabels();
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(0);
        picker.setMaxValue(labels.size() - 1);
        picker.setDisplayedValues(labels.toArray(new String[0]));
        picker.setWrapSelectorWheel(true);
    }

    // ---- views ----

    /** Shows the view by expanding it, or hides it by collapsing it. */
    public static void animateVisibility(final View view, final int visibility) {
        if (visibility == View.VISIBLE) {
            if (view.getVisibility() != View.VISIBLE) {
                view.startAnimation(new ExpandAnimation(view));
            }
        } else if (view.getVisibility() == View.VISIBLE && view.getHeight() > 0) {
            view.startAnimation(new CollapseAnimation(view, 200, 1));
        } else {
            view.setVisibility(visibility);
        }
    }

    /** True when the plan has been set up. */
    public static boolean checkPlanConfig(IPlanConfig planConfig) {
        return planConfig != null && planConfig.getIsConfigured();
    }

    /** Marks the first view selected and the other not; each view's tag holds its state. */
    public static void toggleSelection(TextView selected, TextView other) {
        selected.setSelected(true);
        selected.setTag(Boolean.TRUE);
        other.setSelected(false);
        other.setTag(Boolean.FALSE);
    }

    /** Lays the root out as a vertical column. */
    public static void setupRootLayout(LinearLayout root) {
        root.setOrientation(LinearLayout.VERTICAL);
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /** Counts the drawer opening for attribution. */
    public static void onMenuOpened(Context context) {
        AnalyticsTracker.trackEvent(context, LeanplumEventsEnum.EVENT_MENU_OPENED.name(), LeanplumEventsEnum.EVENT_MENU_OPENED.name());
    }

    // ---- data amount input ----

    /** Makes the field take a decimal data amount. */
    public static void setupNumericInput(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789.," ));
    }

    /** Closes the keyboard when the user presses Done. */
    public static void setupInputListener(final EditText editText) {
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, android.view.KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard(view.getContext());
                    view.clearFocus();
                }
                return false;
            }
        });
    }

    /** The entered amount with only digits and the decimal separator. */
    public static String getNumericText(Editable text) {
        char separator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c) || c == separator || c == '.') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** True when the text is a data amount: a number above 0, or 0 too when zero is allowed. */
    public static boolean isValidInput(Editable text, boolean allowZero) {
        String numeric = getNumericText(text);
        if (numeric.isEmpty() || numeric.length() != text.toString().trim().length()) {
            return false;
        }
        try {
            double value = Double.parseDouble(numeric.replace(DecimalFormatSymbols.getInstance().getDecimalSeparator(), '.'));
            return allowZero ? value >= 0 : value > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Sets the text with the cursor at its end. */
    public static void setInputText(EditText editText, String text) {
        editText.setText(text);
        editText.setSelection(editText.getText().length());
    }

    // ---- keyboard ----

    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Shows the keyboard for the activity's focused view. */
    public static void showKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            showKeyboard(focus);
        }
    }

    public static void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = (context instanceof Activity) ? ((Activity) context).getCurrentFocus() : null;
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    private static void style(SpannableString spannable, int start, int end, int color, Typeface typeface) {
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (typeface != null) {
            spannable.setSpan(new CustomTypefaceSpan("", typeface), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
