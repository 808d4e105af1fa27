package com.velnovel.android.da.client.common.view;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.velnovel.android.da.client.common.interfaces.IntervalSelector;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.daq.R;

/**
 * The plan / time-scale picker of the usage screens' action bar. Its popup lists the host's visible
 * plans (a plan's period is the range) and then the time scales the host supports; one entry is
 * checked. selectedIndex is the chosen plan, or -1 when a time scale (intervalType) is chosen. A tap
 * stores the choice and asks the host to apply it (clearCache). The host creates popupMenu on
 * anchorView and registers this as its item listener.
 */
public class PlanSelector implements PopupMenu.OnMenuItemClickListener {
    private static final int INTERVAL_ITEM_BASE = 100;
    private static final IntervalTypeEnum[] INTERVALS = { IntervalTypeEnum.Hourly, IntervalTypeEnum.Daily,
            IntervalTypeEnum.Weekly, IntervalTypeEnum.Monthly };

    public int selectedIndex = -1;
    public IntervalTypeEnum intervalType = IntervalTypeEnum.Daily;
    public PopupMenu popupMenu;
    public View anchorView;
    public Context context;

    private final IntervalSelector host;

    public PlanSelector(Context context, IntervalSelector host) {
        this.context = context;
        this.host = host;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        refreshMenu();
    }

    /**
     * The host's plans changed: a selection past the last plan falls back to the time scale.
     */
    public void refresh() {
        if (selectedIndex >= host.getSelectedIndex()) {
            selectedIndex = -1;
        }
        refreshMenu();
    }

    public void refreshMenu() {
        if (popupMenu == null) {
            return;
        }
        Menu menu = popupMenu.getMenu();
        menu.clear();
        int planCount = host.getSelectedIndex();
        for (int i = 0; i < planCount; i++) {
            menu.add(Menu.NONE, i, i, host.getIntervalLabel(i));
        }
        for (IntervalTypeEnum type : INTERVALS) {
            if (host.isIntervalSupported(type)) {
                int id = INTERVAL_ITEM_BASE + type.ordinal();
                menu.add(Menu.NONE, id, id, context.getString(labelOf(type)));
            }
        }
        menu.setGroupCheckable(Menu.NONE, true, true);
        MenuItem checked = menu.findItem(selectedIndex >= 0 ? selectedIndex
                : INTERVAL_ITEM_BASE + (intervalType == null ? 0 : intervalType.ordinal()));
        if (checked != null) {
            checked.setChecked(true);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id >= INTERVAL_ITEM_BASE) {
            intervalType = IntervalTypeEnum.values()[id - INTERVAL_ITEM_BASE];
            selectedIndex = -1;
        } else {
            selectedIndex = id;
        }
        refreshMenu();
        host.clearCache();
        return true;
    }

    private static int labelOf(IntervalTypeEnum type) {
        switch (type) {
            case Hourly:
                return R.string.DateTimeScale_Hour;
            case Weekly:
                return R.string.DateTimeScale_Week;
            case Monthly:
                return R.string.DateTimeScale_Month;
            default:
                return R.string.DateTimeScale_Day;
        }
    }
}
