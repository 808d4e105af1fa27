/*
 * Grows a view from almost zero to its natural height over 200 ms, then hands it back to
 * wrap-content. The constructor measures the view unconstrained to cache the target height,
 * shrinks it to 1 pixel and makes it visible. applyTransformation then scales the cached height by
 * interpolated time and requests layout on each frame.
 */
package com.velnovel.android.da.client.common.date;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ExpandAnimation extends Animation 
{
    /******************************************************************************************************************
     * Fields. *
     ******************************************************************************************************************/

    // Declare fields.
    private View view;
    private int measuredHeight;

    /******************************************************************************************************************
     * Constructor. *
     ******************************************************************************************************************/

    /**
     * @param view
     */
    public ExpandAnimation(View view) 
    {
        // Inititialize fields.
        this.view = view;
        
        // Measure view early on to cache size.
        this.view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Both measure specs are UNSPECIFIED, so this is the height the view asks for with no size
        // limit from a parent.
        this.measuredHeight = view.getMeasuredHeight();
        
        // Initialize height to a very small amount.
        this.view.getLayoutParams().height = 1;
        // Made visible only after the height is set to 1, so the first drawn frame is nearly
        // collapsed rather than full size.
        this.view.setVisibility(View.VISIBLE);
        
        // Set animation duration.
        this.setDuration(200);
    }

    /******************************************************************************************************************
     * Overrides. *
     ******************************************************************************************************************/

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) 
    {
        // Calculate new target height. 
        int newHeight;
        // The last frame switches to wrap-content instead of the cached pixel height.
        if (interpolatedTime == 1)
        {
            newHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        } 
        else 
        {
            // For example, a measured height of 300 at time 0.5 gives 150.
            newHeight = (int) (this.measuredHeight * interpolatedTime);
        }
        
        // Adjust target height and request layout.
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    /* (non-Javadoc)
     * @see android.view.animation.Animation#willChangeBounds()
     */
    @Override
    public final boolean willChangeBounds() 
    {
        // Reports that this animation changes the view's bounds.
        return true;
    }
}
