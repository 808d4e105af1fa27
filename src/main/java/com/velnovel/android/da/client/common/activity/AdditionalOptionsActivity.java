package com.velnovel.android.da.client.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.daq.R;

import java.io.Serializable;

/**
 * A plan's additional options (extra ARG_PLAN_MODE_TYPE): one row each for the plan's start hour,
 * data rollover, zero-rated apps and zero-rated times, each opening its own screen.
 */
public class AdditionalOptionsActivity extends DrawerActivity {

    public AdditionalOptionsActivity() {
        super(R.string.PlanConfigScreen_Button_AdditionalOptions, true, false, R.layout.phone_layout_list_view, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ViewGroup rows = (ViewGroup) findViewById(R.id.content_frame);
        final int[] titles = {R.string.PlanConfigScreen_Set_hour, R.string.DataRollover_Title, R.string.SetZeroRatedApps, R.string.SetZeroRatedTimeSlots};
        final Class<?>[] screens = {SetHourActivity.class, DataRolloverActivity.class, ZeroRateAppActivity.class, ZeroRatedTimeActivity.class};
        for (int i = 0; i < titles.length; i++) {
            final Class<?> screen = screens[i];
            TextView row = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, rows, false);
            row.setText(titles[i]);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOption(screen);
                }
            });
            rows.addView(row);
        }
    }

    @Override
    protected final void refetchAllUsage() {
        setLoading(false);
    }

    private void openOption(Class<?> screen) {
        if (!isEngineConnected()) {
            return;
        }
        final PlanModeTypeEnum planModeType = getIntent().getParcelableExtra("ARG_PLAN_MODE_TYPE");
        final Intent intent = new Intent(this, screen).putExtra("ARG_PLAN_MODE_TYPE", (Parcelable) planModeType);
        if (screen == SetHourActivity.class) {
            // The start hour screen edits the plan itself; a shared plan goes to the group.
            final PlanConfig plan = syncFetchPlanByType(planModeType).get(0);
            if (plan.getIsShared()) {
                intent.putExtra("SHARED_PLAN_CONFIG", (Serializable) syncFetchSharedPlanConfigForPlanModeType(planModeType));
            } else {
                intent.putExtra("PLAN_CONFIG", (Serializable) plan);
            }
        }
        startActivity(intent);
    }
}
