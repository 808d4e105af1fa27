/*
 * Binds a CheckBox to the item at a list position and returns the selected AppRuleEntry items.
 */
package com.velnovel.android.da.client.common.interfaces;

import android.widget.CheckBox;

import com.velnovel.android.da.client.common.data.AppRuleEntry;

import java.util.List;

public interface CheckBoxListProvider {

    void bindCheckBox(int position, CheckBox checkBox);

    List<AppRuleEntry> getSelectedItems();
}
