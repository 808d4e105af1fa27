package com.velnovel.android.da.client.common.events;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.velnovel.android.da.common.sdk.Intents;
import com.velnovel.android.da.common.sdk.entities.WidgetConfig;
import com.velnovel.android.da.common.sdk.entities.WidgetData;
import com.velnovel.android.da.service.engine.notification.NotificationWidgetManager;
import com.velnovel.android.daq.R;

import java.util.ArrayList;

/**
 * The home-screen plans widget (configured by WidgetPlansConfigActivity). The engine broadcasts
 * WIDGET_UPDATE with the plans' usage and the widgets to draw; each is drawn like the persistent
 * notification. Removed widgets are reported back to the engine, which forgets their configs.
 */
public class PlansWidgetProvider extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intents.WIDGET_UPDATE.equals(intent.getAction())) {
            final WidgetData data = intent.getParcelableExtra(Intents.WidgetExtras.WIDGET_DATA);
            final ArrayList<WidgetConfig> configs = intent.getParcelableArrayListExtra(Intents.WidgetExtras.WIDGET_CONFIGS);
            final AppWidgetManager manager = AppWidgetManager.getInstance(context);
            for (WidgetConfig config : configs) {
                final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification);
                NotificationWidgetManager.imprintWidget(context, views, data);
                manager.updateAppWidget(config.getId(), views);
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        final Intent removed = new Intent(Intents.WIDGET_CONFIG_REMOVED);
        removed.setPackage(context.getPackageName());
        removed.putExtra(Intents.WidgetExtras.WIDGET_IDS, appWidgetIds);
        context.sendBroadcast(removed);
    }
}
