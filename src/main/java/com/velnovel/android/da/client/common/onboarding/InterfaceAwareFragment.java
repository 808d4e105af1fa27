/*
 * On attach, keeps the host activity as a TextSelectionView when the host implements that
 * interface.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.app.Activity;

import com.velnovel.android.da.client.common.interfaces.TextSelectionView;

public class InterfaceAwareFragment extends BaseFragment2
{
    protected TextSelectionView hostListener;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        
        try
        {
            // Any failure is swallowed, leaving hostListener null for hosts of another type.
            this.hostListener = (TextSelectionView) activity;
        }
        catch (Exception ex)
        {
        }
    }
}
