/*
 * Forwards a list row click to the fragment's CheckBoxListProvider, passing the clicked position
 * and that row's checkbox.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.zendesk.sdk.R;

public final class ZeroRateItemClickListener
implements AdapterView.OnItemClickListener {
    final ZeroRateAppFragment this$0;

    public ZeroRateItemClickListener(ZeroRateAppFragment zeroRateAppFragment) {
        this.this$0 = zeroRateAppFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int n, long l) {
        CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox);
        // callbacks is read at click time, so the fragment must be attached by then. The checkbox
        // id comes from com.zendesk.sdk.R.
        this.this$0.callbacks.bindCheckBox(n, checkBox);
    }
}
