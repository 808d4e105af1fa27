package com.velnovel.android.da.client.common.activity;

/**
 * The drawer's My Alarms screen, also opened after an automatic alarm: the alarms screen with the
 * drawer, for the mobile plan unless the intent names another (PlanType, Shared).
 */
public class AlarmsOnlyActivity extends AlarmsActivity {

    public AlarmsOnlyActivity() {
        super(true);
    }
}
