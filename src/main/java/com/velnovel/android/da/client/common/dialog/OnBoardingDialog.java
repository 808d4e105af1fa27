/*
 * Hosts a full-width, titleless onboarding dialog with a header, subtext, up to three checklist
 * rows, a body text and left, right and center buttons. onCreateDialog inflates the layout, caches
 * every view and then calls configureContent, the hook subclasses override to fill text and pick
 * buttons through the protected setters. Clicks route through onClick to three overridable
 * handlers, whose defaults report to the delegate and dismiss. Two static helpers forward check-in
 * events and preference updates to the sync service when one is available.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.view.CustomTypeFaceButton;
import com.velnovel.android.da.client.common.view.IcomoonIcon;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.daq.R;

import java.util.ArrayList;
import java.util.List;

public class OnBoardingDialog extends DialogFragmentBase implements OnClickListener {

    // Header
    private TextView                    headerTextView;
    private TextView                    headerSubtextView;

    /**
     * Holds the three checklist row containers in layout order, so index 0 is the first row;
     * filled only in onCreateDialog.
     */
    protected List<LinearLayout>        checklistContainers = new ArrayList<LinearLayout>();
    /**
     * Parallel to checklistContainers: the icon at index i belongs to row i.
     */
    private List<IcomoonIcon>           checklistIcons      = new ArrayList<IcomoonIcon>();

    private LinearLayout                bodyTextContainer;
    private TextView                    bodyTextView;

    /**
     * Package-visible so subclasses in this package, such as the rate-app dialog, can change the
     * buttons' layout parameters directly.
     */
    CustomTypeFaceButton                leftButton;
    CustomTypeFaceButton                rightButton;
    CustomTypeFaceButton                centerButton;
    LinearLayout                        buttonsLayout;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Stored in the shared dialog field, which the click handlers and subclasses later use to
        // dismiss or look up views.
        dialog = super.onCreateDialog(savedInstanceState);

        // The no-title feature has to be requested before setContentView; Android rejects
        // requestWindowFeature once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.onboarding_dialog);


        // Make full screen
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

        // Disable Hiding on touch outside of the Dialog.
        dialog.setCanceledOnTouchOutside(false);

        // Full width layout parameter
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Header
        headerTextView = (TextView) dialog.findViewById(R.id.header_text_view);
        headerSubtextView = (TextView) dialog.findViewById(R.id.header_subtext_text_view);

        // ChecklistContainer;
        checklistContainers.clear();
        // Because both lists were cleared first, recreating the dialog leaves exactly three rows
        // and three icons instead of appending duplicates.
        checklistContainers
                .add((LinearLayout) dialog.findViewById(R.id.checklist_item_container_1));
        checklistContainers
                .add((LinearLayout) dialog.findViewById(R.id.checklist_item_container_2));
        checklistContainers
                .add((LinearLayout) dialog.findViewById(R.id.checklist_item_container_3));

        // Checklist items
        checklistIcons.clear();
        checklistIcons.add((IcomoonIcon) dialog.findViewById(R.id.checklist_item_image_1));
        checklistIcons.add((IcomoonIcon) dialog.findViewById(R.id.checklist_item_image_2));
        checklistIcons.add((IcomoonIcon) dialog.findViewById(R.id.checklist_item_image_3));

        // Body text
        bodyTextContainer = (LinearLayout) dialog.findViewById(R.id.body_text_container);
        bodyTextView = (TextView) dialog.findViewById(R.id.body_text);

        // Buttons
        leftButton = (CustomTypeFaceButton) dialog.findViewById(R.id.left_button);
        rightButton = (CustomTypeFaceButton) dialog.findViewById(R.id.right_button);
        centerButton = (CustomTypeFaceButton) dialog.findViewById(R.id.center_button);

        buttonsLayout = (LinearLayout) dialog.findViewById(R.id.btns_layout);

        // This fragment is the one listener for all three buttons; onClick tells them apart by
        // reference.
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        centerButton.setOnClickListener(this);

        // Configure Content
        configureContent();

        // configureContent has run by now, after every view field was assigned, so subclass
        // overrides can rely on those fields being set.
        return dialog;
    }

    /**
     * Empty hook called at the end of onCreateDialog; subclasses call super first and then set
     * text, checklist visibility and buttons.
     */
    protected void configureContent()
    {

    }

    /**
     * Logs the reason, then forwards it to the sync service; with no service the send is skipped
     * after logging, and a RemoteException is logged and swallowed so the dialog keeps working.
     */
    protected static void sendCheckIn(CheckInReasonEnum checkInReason)
    {
        ISyncService service = DataAssistantApplication.getSyncService();
        Logger.log("syncSendCheckInWithReason(%s)", new Object[]{checkInReason.name()});

        if (service != null)
        {
            try
            {
                service.sendCheckInWithReason(checkInReason, false);
            }
            catch (RemoteException e)
            {
                Logger.log("OnBoardingDlgFragment",
                        "Caught an exception when sending check in. Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Same pattern as sendCheckIn without the up-front log: the key and value go to the sync
     * service if one exists, otherwise nothing is stored.
     */
    protected static void updatePreference(String key, String value)
    {
        ISyncService service = DataAssistantApplication.getSyncService();

        if (service != null)
        {
            try
            {
                service.updatePreference(key, value);
            }
            catch (RemoteException e)
            {
                Logger.log("OnBoardingDlgFragment",
                        "Caught an exception when updating preference. Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Null or empty text hides the container and leaves the old text in place; otherwise the
     * container is shown and the text set. Example: setSubtext("") hides the subtext view.
     */
    private static void setTextOrHide(TextView textView, View container, CharSequence text)
    {

        if (TextUtils.isEmpty(text))
        {
            container.setVisibility(View.GONE);
        }
        else
        {
            container.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    protected final void setHeaderText(CharSequence text)
    {
        setTextOrHide(headerTextView, headerTextView, text);
    }

    protected final void setSubtext(CharSequence text)
    {
        setTextOrHide(headerSubtextView, headerSubtextView, text);
    }

    protected final void setBodyText(CharSequence text)
    {
        setTextOrHide(bodyTextView, bodyTextContainer, text);
    }

    /**
     * Lets taps on link spans in the body text open them; plain strings are unaffected.
     */
    protected final void enableBodyLinks()
    {
        bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Behaves exactly like setBodyText, hiding the whole body container on empty text; subclasses
     * use both names.
     */
    protected final void setBodyMessage(CharSequence text)
    {
        setTextOrHide(bodyTextView, bodyTextContainer, text);
    }

    protected final int getChecklistCount()
    {
        return checklistContainers.size();
    }

    protected final void hideChecklist()
    {
        for (LinearLayout container : checklistContainers)
        {
            container.setVisibility(View.GONE);
        }
    }

    protected final void setChecklistItemVisible(int itemIndex, boolean show)
    {
        // Out-of-range indexes, including negatives, are ignored; valid ones are 0 to 2 once the
        // dialog has been created.
        if (itemIndex >= 0 && itemIndex < checklistContainers.size())
        {
            checklistContainers.get(itemIndex).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Colors only the second checklist icon (index 1), and only when at least two rows exist; the
     * row text views are not touched.
     */
    protected final void setChecklistItemTextColor(int color)
    {
        if (1 < checklistContainers.size())
        {
            checklistIcons.get(1).setTextColor(color);
        }
    }

    /**
     * A visible left button hides the center button, and an empty label hides the left button
     * itself.
     */
    public final void setLeftButtonText(CharSequence text)
    {
        leftButton.setText(text);

        boolean visible = !TextUtils.isEmpty(text);
        leftButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        if( visible )
        {
            centerButton.setVisibility(View.GONE);
        }
    }

    public final void setRightButtonText(CharSequence text)
    {
        rightButton.setText(text);

        boolean visible = !TextUtils.isEmpty(text);
        rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        if( visible )
        {
            centerButton.setVisibility(View.GONE);
        }
    }

    /**
     * With hideOthers false the side buttons keep their state, so calling this after the side
     * setters shows all three; a later left or right setter call hides the center again.
     */
    public final void setCenterButtonText(CharSequence text, boolean hideOthers)
    {
        centerButton.setText(text);

        boolean visible = !TextUtils.isEmpty(text);
        centerButton.setVisibility(visible ? View.VISIBLE : View.GONE);

        if( visible && hideOthers )
        {
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Clicks from any view other than the three cached buttons fall through and do nothing.
        if (v == leftButton)
        {
            onLeftButtonClick();
        }
        else if (v == rightButton)
        {
            onRightButtonClick();
        }
        else if (v == centerButton)
        {
            onCenterButtonClick();
        }
    }

    /**
     * Default left action reports removal to the delegate, then dismisses.
     */
    protected void onLeftButtonClick()
    {
        delegate.onRemoved(this);
        dialog.dismiss();
    }

    protected void onRightButtonClick()
    {
        delegate.onUpdated(this);
        dialog.dismiss();
    }

    /**
     * Default center action only dismisses, without notifying the delegate.
     */
    protected void onCenterButtonClick()
    {
        dialog.dismiss();
    }
}
