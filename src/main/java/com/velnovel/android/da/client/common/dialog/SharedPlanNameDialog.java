/*
 * Shows a warning-colored shared-plan dialog that displays the entered user name and asks the user
 * to go back or continue. It uses its own layout with the same full-width, titleless window setup
 * as the onboarding dialog. The name comes from the arguments set in newInstance, or from saved
 * state after recreation, and onSaveInstanceState writes it back. The right button dismisses and
 * passes the name to the host activity through showError.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.da.client.common.date.RowViewFactory;
import com.velnovel.android.da.client.common.interfaces.ErrorDisplay;
import com.velnovel.android.da.client.common.view.CustomTypeFaceButton;
import com.velnovel.android.daq.R;

public final class SharedPlanNameDialog extends DialogFragmentBase {

    /**
     * Set in onAttach from the host activity; stays null when the activity does not implement
     * ErrorDisplay.
     */
    ErrorDisplay             listener;
    private TextView         headerTextView;
    private TextView         headerSubtextView;
    private LinearLayout     contentContainer;
    private CustomTypeFaceButton leftButton;
    private CustomTypeFaceButton rightButton;
    String                   userName;
    /**
     * Key used for the name in both the arguments and the saved instance state.
     */
    public static String     USER_NAME_INPUT_KEY = "USER_NAME_INPUT";

    public static SharedPlanNameDialog newInstance(String userName)
    {
        SharedPlanNameDialog d = (SharedPlanNameDialog) DialogFragmentBase.createWithOptions(DialogType.SharedPlanEnterNameDialog, null, 1, null);
        Bundle args = d.getArguments();

        args.putString(USER_NAME_INPUT_KEY, userName);

        d.setArguments(args);

        return d;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        dialog = super.onCreateDialog(savedInstanceState);

        // Must precede setContentView, as in the onboarding dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.onboarding_shared_name_set);

        // Make full screen
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

        // Disable Hiding on touch outside of the Dialog.
        dialog.setCanceledOnTouchOutside(false);

        // Full width layout parameter
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A non-null saved bundle is used even if it lacks the key, in which case userName becomes
        // null; the key is present once onSaveInstanceState below has run.
        Bundle b = savedInstanceState;
        // If the bundle is null, that means instance state is
        // missing, and we should simply use the arguments.
        if (b == null)
        {
            b = getArguments();
        }

        userName = b.getString(USER_NAME_INPUT_KEY);

        leftButton = (CustomTypeFaceButton) dialog.findViewById(R.id.left_button);
        rightButton = (CustomTypeFaceButton) dialog.findViewById(R.id.right_button);

        headerTextView = (TextView) dialog.findViewById(R.id.header_text_view);
        headerSubtextView = (TextView) dialog.findViewById(R.id.header_subtext_text_view);

        contentContainer = (LinearLayout) dialog.findViewById(R.id.content_container);

        // The left button closes without telling the listener.
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Requires listener to have been set by onAttach; the name passed on is the one
                // shown in the header.
                dialog.dismiss();
                listener.showError(userName);
            }
        });

        contentContainer.setBackgroundColor(RowViewFactory.resolveThemeAttribute(getActivity(),
                R.attr.color_warning));

        // The format string receives the user name as its only argument.
        headerTextView.setText(String.format(getResources().getString(R.string.OnBoarding_Shared_Alert_UserNameIs),
                                             userName));
        headerSubtextView.setText(getResources().getString(R.string.OnBoarding_Shared_Alert_UserNameIsSubtitle));

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Keeps the name across recreation so onCreateDialog restores it from savedInstanceState
        // instead of the arguments.
        outState.putString(USER_NAME_INPUT_KEY, userName);
    }

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // A ClassCastException from a host that is not an ErrorDisplay is caught and ignored,
            // leaving listener null.
            listener = (ErrorDisplay) activity;
        }
        catch (Exception ignored)
        {

        }
    }
}
