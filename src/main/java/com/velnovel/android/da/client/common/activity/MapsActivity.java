package com.velnovel.android.da.client.common.activity;

import com.velnovel.android.daq.R;

/**
 * The drawer screen ActivityType.Maps names. Nothing in the app starts it or gives it a map to
 * show, so it is an empty drawer screen with its title.
 */
public class MapsActivity extends DrawerActivity {

    public MapsActivity() {
        super(R.string.Title_Map, true, true, R.layout.phone_layout_empty, true);
    }
}
