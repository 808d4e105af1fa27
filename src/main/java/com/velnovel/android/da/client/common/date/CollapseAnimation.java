/*
 * Animates a view's layout height between zero and the height it had at construction. The
 * constructor captures that height, resets the layout params to the starting state and makes the
 * view visible. applyTransformation then scales the captured height by interpolated time on each
 * frame and requests layout. On the final frame the view is either left at wrap-content or hidden.
 */
package com.velnovel.android.da.client.common.date;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class CollapseAnimation extends Animation 
{
    /******************************************************************************************************************
     * Fields. *
     ******************************************************************************************************************/

    // Declare fields.
    private ViewGroup.LayoutParams layoutParams;
    private View view;
    private int expanding;

    // Public fields
    public int height;
    
    /******************************************************************************************************************
     * Constructor. *
     ******************************************************************************************************************/

    /**
     * @param view
     * @param duration
     * @param expanding 0 to grow the view, any other value to shrink and hide it
     */
    public CollapseAnimation(View view, long duration, int expanding) 
    {
        // Initialize fields.
        this.view = view;
        // Read before the layout params are reset below. An unlaid-out view reports 0 here, and
        // the animation then scales nothing.
        this.height = view.getHeight();
        this.layoutParams = view.getLayoutParams();
        this.expanding = expanding;

        //setup transformation to animate the views height
        setDuration(duration);

        // An expanding value of 0 means grow from zero height. Any other value means shrink,
        // starting from wrap-content.
        if (this.expanding == 0)
        {
            this.layoutParams.height = 0;
        }
        else
        {
            this.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        
        view.setVisibility(View.VISIBLE);
    }

    /******************************************************************************************************************
     * Overrides. *
     ******************************************************************************************************************/

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) 
    {
        super.applyTransformation(interpolatedTime, t);
        
        // Calculate new height.
        if (interpolatedTime < 1f)
        {
            if (this.expanding == 0)
            {
                // For example, a height of 200 at time 0.25 gives 50 when growing and 150 when
                // shrinking.
                layoutParams.height = (int) (height * interpolatedTime);
            }
            else
            {
                layoutParams.height = (int) (height * (1f - interpolatedTime));
            }
            
            // The height change only takes effect on the next layout pass, so layout is requested
            // each frame.
            view.requestLayout();
        }
        // End reached. Wrap content when growing, otherwise hide the view.
        else
        {
            // A grown view goes back to wrap-content rather than the captured pixel height. A
            // shrunk view is set GONE instead of being left at zero height.
            if (this.expanding == 0)
            {
                this.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
            else
            {
                view.setVisibility(View.GONE);
            }
        }
    }
}
