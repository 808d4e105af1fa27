package com.velnovel.android.da.client.common.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.da.client.common.view.CustomTextView;

/**
 * Pages of the welcome screen's intro pager: count pages, page i showing tag line i (the tag lines
 * repeat when there are more pages than lines), centred.
 */
public class OnboardingPagerAdapter extends PagerAdapter {
    private final Context context;
    private final String[] tagLines;
    private final int count;

    public OnboardingPagerAdapter(Context context, String[] tagLines, int count) {
        this.context = context;
        this.tagLines = tagLines;
        this.count = count;
    }

    @Override
    public int getCount() {
        return tagLines.length == 0 ? 0 : count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new CustomTextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (24 * density);
        page.setPadding(padding, padding, padding, padding);
        page.setGravity(Gravity.CENTER);
        page.setTextSize(20f);
        page.setText(tagLines[position % tagLines.length]);
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
