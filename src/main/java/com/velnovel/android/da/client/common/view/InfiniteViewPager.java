package com.velnovel.android.da.client.common.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.support.v4.view.ViewPager;

/**
 * A ViewPager whose moveNext and movePrevious step one page with a smooth scroll, wrapping from the
 * last page to the first and back.
 */
public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void moveNext() {
        int count = getPageCount();
        if (count > 0) {
            setCurrentItem((getCurrentItem() + 1) % count, true);
        }
    }

    public void movePrevious() {
        int count = getPageCount();
        if (count > 0) {
            setCurrentItem((getCurrentItem() - 1 + count) % count, true);
        }
    }

    private int getPageCount() {
        PagerAdapter adapter = getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }
}
