package com.velnovel.android.da.client.common.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnovel.android.da.client.common.data.AppRuleEntry;
import com.velnovel.android.daq.R;

import java.util.List;

/**
 * The zero-rated apps list: one row per app with its icon, name and a checkbox that is checked
 * while the app has a zero-rated rule. The checkbox takes no clicks of its own; row clicks go to
 * the list's item listener.
 */
public class AppCheckboxAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<AppRuleEntry> entries;

    public AppCheckboxAdapter(Context context, List<AppRuleEntry> entries) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries == null ? 0 : entries.size();
    }

    @Override
    public AppRuleEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.app_checkbox_row, parent, false);
        AppRuleEntry entry = entries.get(position);
        ((ImageView) row.findViewById(R.id.icon)).setImageDrawable(
                loadIcon(context, entry.appVersion.getApp().getPackageName()));
        ((TextView) row.findViewById(R.id.title)).setText(entry.appVersion.getApp().getDisplayName());
        ((CheckBox) row.findViewById(R.id.checkbox)).setChecked(entry.zeroRatedRule != null);
        return row;
    }

    /**
     * The installed app's icon, or the system's default app icon when it has none or is not
     * installed.
     */
    static Drawable loadIcon(Context context, String packageName) {
        if (packageName != null) {
            try {
                return context.getPackageManager().getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // Falls back to the default icon.
            }
        }
        return ContextCompat.getDrawable(context, android.R.drawable.sym_def_app_icon);
    }
}
