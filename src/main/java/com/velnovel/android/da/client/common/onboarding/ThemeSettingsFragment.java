/*
 * Builds a theme picker: a header and one radio row per theme, stored in an array indexed by
 * ThemeMode ordinal. On view creation the saved index from the "mdm_preferences" file is applied
 * to the radio buttons. A click on a row saves the new index to preferences and to the
 * application, then restarts the hosting SettingsActivity without animation while keeping its
 * scroll position, so the recreated screen picks up the theme. A touch listener on each radio
 * button swallows touches on the already-checked option.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velnovel.android.da.client.common.activity.SettingsActivity;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.data.ThemeMode;
import com.velnovel.android.da.client.common.date.RowViewFactory;
import com.velnovel.android.daq.R;

public final class ThemeSettingsFragment extends BaseFragment2 {
    public           View rootView;
    private          Context context;
    /**
     * Array position equals ThemeMode ordinal, so the stored ThemeIndex and array position refer
     * to the same option.
     */
    View[] themeOptions;
    private View   themeHeader;
    private LayoutInflater inflater;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = this.inflater.inflate(R.layout.theme, container, false);
        context = getActivity();
           rootView.setVisibility(View.INVISIBLE);

       return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get root view
        LinearLayout root = (LinearLayout) rootView.findViewById(R.id.root);

        // Inflate header
        themeHeader = RowViewFactory.createHeaderRowFromResource(context, R.string.Settings_Header_Themes, inflater, root);

        // Inflate rows
        themeOptions = new View[2];
        // Indexing by ordinal keeps the order of rows on screen the same as the enum order.
        themeOptions[ThemeMode.Light.ordinal()] = RowViewFactory.createRadioRow(context, R.string.Settings_Toggle_Light, inflater);
        themeOptions[ThemeMode.Dark.ordinal()] = RowViewFactory.createRadioRow(context, R.string.Settings_Toggle_Dark, inflater);


        // Add views
        root.addView(themeHeader);
        for (int i = 0; i < themeOptions.length; i++) {
            root.addView(themeOptions[i]);
        }

        // Handle initial radio selection state

        SharedPreferences preferences = getActivity().getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE);
        // Defaults to 0 when nothing is stored; applyTheme then writes that value back and also
        // pushes it to the application.
        int themeIndex = preferences.getInt("ThemeIndex", 0);
        // A stored index past the end, for example 5, is skipped and leaves no radio checked.
        if (themeIndex < themeOptions.length) {
            applyTheme(themeIndex);
        }

        // Setup listeners

        // Consume touches on a radio button that is already checked
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true consumes the touch, so an already-checked radio ignores it; an
                // unchecked one returns false and handles the touch normally.
                return ((AppCompatRadioButton) view).isChecked();
            }
        };

        for (int i = 0; i < themeOptions.length; i++) {
            themeOptions[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The clicked row is matched by identity to find its index.
                    for (int i = 0; i < themeOptions.length; i++) {
                        if (v == themeOptions[i]) {
                            applyTheme(i);
                            break;
                        }
                    }
                    // The host must be a SettingsActivity; its current scroll offset is put into
                    // the relaunch intent under "BundleKeyScrollY" so the new instance can restore
                    // it.
                    SettingsActivity settingsActivity = (SettingsActivity) getActivity();
                    int keepY = settingsActivity.scrollView.getScrollY();
                    Intent intent = settingsActivity.getIntent();
                    intent.putExtra("BundleKeyScrollY", keepY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // The same intent is started and the current activity finished, and
                    // overridePendingTransition(0, 0) together with FLAG_ACTIVITY_NO_ANIMATION
                    // hides the swap.
                    settingsActivity.startActivity(intent);
                    settingsActivity.finish();
                    settingsActivity.overridePendingTransition(0, 0);
                }
            });
            themeOptions[i].findViewById(com.zendesk.sdk.R.id.radio).setOnTouchListener(touchListener);
        }
    }

    @SuppressLint("CommitPrefEdits")
    final void applyTheme(int index) {
        SharedPreferences settings = getActivity().getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE);

        // commit writes synchronously, so the new index is stored before the activity restarts.
        settings.edit().putInt("ThemeIndex", index).commit();
        DataAssistantApplication.getInstance().setThemeIndex(index);


        // Exactly one radio ends up checked for an in-range index; all are unchecked otherwise.
        for (int i = 0; i < themeOptions.length; i++) {
            final AppCompatRadioButton radioButton = ((AppCompatRadioButton) themeOptions[i].findViewById(com.zendesk.sdk.R.id.radio));
            radioButton.setChecked(index == i);
        }
    }
}
