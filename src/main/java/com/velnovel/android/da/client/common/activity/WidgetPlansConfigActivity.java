/*
 * Configures a newly placed home-screen widget. onCreate builds a WidgetConfig from the widget ID
 * in the launching intent and the widget's minimum size in dp, and switches the result to
 * RESULT_OK only for a valid ID. onScreenShown then saves the config through the sync service and
 * finishes. If the save throws RemoteException, the result goes back to cancelled. Missing extras
 * or an invalid ID log a message and finish with the cancelled result.
 */
package com.velnovel.android.da.client.common.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.RemoteException;

import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.sdk.entities.WidgetConfig;
import com.velnovel.android.daq.R;

public class WidgetPlansConfigActivity extends UsageViewBaseActivity {
    
    private static final String TAG = "WidgetPlansConfig";
    /**
     * Filled in onCreate and saved in onScreenShown, so that order has to hold.
     */
    private final WidgetConfig widgetConfig = new WidgetConfig();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set null result so if the user backs out, the widget won't get added
        setResult(RESULT_CANCELED);
        
        // Extract widget ID from intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Estimate widget size from dimension definition
            Resources res = getResources();
            widgetConfig.setType(1);
            widgetConfig.setId(extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
            widgetConfig.setPage(0);
            // getDimension returns pixels, so dividing by the density gives dp, rounded down. For
            // example, 251 px at density 2.0 is 125.5, which is stored as 125.
            widgetConfig.setWidth((int) Math.floor(res.getDimension(R.dimen.widget_normal_min_width) / res.getDisplayMetrics().density));
            widgetConfig.setHeight((int) Math.floor(res.getDimension(R.dimen.widget_normal_min_height) / res.getDisplayMetrics().density));
            
            // If we have a valid widget ID, report success
            if (widgetConfig.getId() != AppWidgetManager.INVALID_APPWIDGET_ID) {
                Intent resultValue = new Intent();
                // The result intent carries the widget ID back, as AppWidgetManager expects from a
                // configuration activity.
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
                setResult(RESULT_OK, resultValue);
            } else {
                Logger.log(TAG, "Invalid widget id");
                finish();
            }
        }
        else {
            Logger.log(TAG, "No widget extras");
            finish();
        }
    }
    
    @Override
    protected final void onScreenShown() {
        super.onScreenShown();
        
        try {
            // Save the new widget configuration
            Logger.format("Saving new widget (%s)", widgetConfig.toString());
            DataAssistantApplication.getSyncService().addWidgetConfig(widgetConfig);
        } catch (RemoteException e) {
            Logger.log(TAG, Logger.format("Error saving widget (%s)", widgetConfig.toString()));
            // A failed save turns the result back to cancelled before the finish below.
            setResult(RESULT_CANCELED);
        }
        
        // The activity closes whether or not the save succeeded.
        finish();
    }
}
