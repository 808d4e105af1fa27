/*
 * Base fragment that caches the application Resources once its view exists and tears down its view
 * tree on destroy. Teardown detaches background drawable callbacks and empties view groups. It
 * also resolves theme attributes to raw values through a lazily cached theme.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.velnovel.android.da.client.common.activity.UsageViewBaseActivity;

public class BaseFragment2 extends Fragment
{
    /**
     * The {@link Resources} for the application.
     */
    protected Resources resources;

    /**
     * The view for this fragment.
     */
    protected View contentView;

    /**
     * The theme lookup tool
     */
    protected TypedValue themeValue;
    protected Resources.Theme theme;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        // Available only from onViewCreated onward; subclasses that read it earlier see null.
        this.resources = this.getResources();
    }

    @Override
    public void onDestroyView()
    {
        // Destroy any views that have call backs (like imageviews) in this
        // fragments context
        View v = this.getView();
        // getView returns null when no view was created, and the release walk is skipped in that
        // case.
        if (v != null)
        {
            releaseViews(v);
        }
        
        super.onDestroyView();

        System.gc();
    }

    // This helps avoid android leaks by destroying any views that have callbacks
    private void releaseViews(View v)
    {
        Drawable d = v.getBackground();
        
        if (d != null)
        {
            // Clearing the callback unlinks the drawable from this view, so a drawable that
            // outlives the view does not keep the view, and through it the activity, reachable.
            d.setCallback(null);
        }

        // AdapterView throws UnsupportedOperationException from removeAllViews, so adapter-backed
        // views are not emptied. Children are released before their parent is emptied.
        if (v instanceof ViewGroup && !(v instanceof AdapterView))
        {
            ViewGroup vg = (ViewGroup)v;
            for (int i = 0; i < vg.getChildCount(); i++)
            {
                releaseViews(vg.getChildAt(i));
            }
            vg.removeAllViews();
        }
    }

    public final int resolveThemeAttribute(int attrId)
    {
        // The first call needs the fragment to be attached, because the theme comes from the
        // activity. One TypedValue is reused and overwritten on every lookup.
        if (this.theme == null)
        {
            this.theme = this.getActivity().getTheme();
            this.themeValue = new TypedValue();
        }
            
        // With resolveRefs true, references are followed to their final value, so a colour
        // attribute yields the colour int itself.
        this.theme.resolveAttribute(attrId, this.themeValue, true);
        
        return this.themeValue.data;
    }

    protected final boolean isUsageActivity()
    {
        if (this.getActivity() instanceof UsageViewBaseActivity)
        {
            getActivity();
        }
        return false;
    }
}
