/*
 * Activity whose only behavior is logging one stub message under the DebugActivityStub tag when
 * created; it sets no content view.
 */
package com.velnovel.android.da.client.common.activity;

import android.app.Activity;
import android.os.Bundle;

import com.velnovel.android.da.common.util.Logger;

public class DebugActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("DebugActivityStub", "This is a stub");
    }
}
