/*
 * Screen for editing how a shared plan's data is split across devices. initOnResume adds a
 * DataAllocationFragment once the engine is connected, and the options menu styles and enables its
 * save and reset items from that fragment's state. Saving shows a loading spinner and sends an
 * asynchronous group update; a response toasts and leaves, while a failure offers a retry dialog.
 * Leaving with unsaved changes goes through a discard dialog, whose outcomes arrive in onRemoved
 * and onUpdated. The plan config is fetched lazily from the intent's plan mode type and kept
 * across recreation in the saved bundle.
 */
package com.velnovel.android.da.client.common.activity;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.velnovel.android.da.client.common.dialog.DialogFragmentBase;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.onboarding.DataAllocationFragment;
import com.velnovel.android.da.client.common.interfaces.SharedPlanView;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanQuotaTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.da.common.util.StringUtils2;
import com.velnovel.android.daq.R;

import java.util.List;

public class DataAllocationActivity extends UsageViewBaseActivity implements SharedPlanView
{

    /** State */
    private SharedPlanPlanConfig planConfig;
    /**
     * Set while an update request is outstanding: it blocks a second save and tells the response
     * handler to toast and exit. Cleared on a response or on a failed update.
     */
    private boolean isSaving;
    private final String configKey = "shared_plan_config";

    /** Cached resources */
    private DataAllocationFragment allocationFragment;
    /**
     * Kept from onCreateOptionsMenu so refreshDevices can restyle the items later; null until the
     * menu is first created.
     */
    private Menu optionsMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_allocation_activity);

        // Setup the action bar.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();

        // The up arrow is replaced by a cancel icon tinted with the theme's action bar text color,
        // and home presses are routed to the discard check in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable d = getResources().getDrawable(R.drawable.ic_cancel);
        d.setColorFilter(resolveThemeAttribute(R.attr.action_bar_text_color), PorterDuff.Mode.SRC_IN);
        actionBar.setHomeAsUpIndicator(d);

        // Pads the toolbar below the status bar on API 21 and up; on older versions the listener
        // passed is null.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, getInsetsListener());
    }

    // ///////////////////BEGIN ACTION BAR////////////////////

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        optionsMenu = menu;
        // Inflation happens only when the save item is absent, so a repeated call adds no
        // duplicate items; refreshDevices then styles them.
        if (menu.findItem(R.id.btn_save) == null)
        {
            getMenuInflater().inflate(R.menu.data_allocation_menu, menu);
            refreshDevices();
        }
        return true;
    }

    @Override
    public void onBackPressed()
    {
        confirmDiscardOrExit();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                confirmDiscardOrExit();
                return true;
            case R.id.btn_save:
                saveAllocation();
                return true;
            case R.id.btn_reset:
                if (allocationFragment != null)
                {
                    allocationFragment.resetQuotas();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // ///////////////////BEGIN ONSAVEINSTANCE//////////////////
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable(configKey, planConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey(configKey))
        {
            planConfig = savedInstanceState.getParcelable(configKey);
        }
    }

    // ///////////////////BEGIN UI METHODS//////////////////

    private void saveAllocation()
    {
        // When offline, onNoInternetOrFailure receives null, which shows the no-internet dialog
        // and leaves isSaving untouched.
        if (!StringUtils2.isOnline(getBaseContext()))
        {
            onNoInternetOrFailure(null);
            return;
        }
        if (!isSaving && allocationFragment != null)
        {
            isSaving = true;

            // When the fragment's allocated total is 0, its quotas are reset before the request is
            // built.
            if (allocationFragment.allocatedTotal == 0)
            {
                allocationFragment.resetQuotas();
            }

            showDialog(DialogType.LoadingSpinner);
            if (allocationFragment != null)
            {
                // The relative flag is true only when the group's quota type is Relative; the
                // config comes from the cached getter, so the second call costs no fetch.
                asyncSendGroupUpdateRequest(getSharedPlanDevice(), null, getSharedPlanConfig(), getSharedPlanConfig().getSharedPlanGroup().getQuotaType().equals(SharedPlanQuotaTypeEnum.Relative), allocationFragment.devices, true);
            }
        }
    }

    @Override
    protected final void onSendGroupUpdateResponse(SharedPlanResponse r)
    {
        if (r.getRequestType() == SharedPlanRequestTypeEnum.SendGroupUpdateRequest)
        {
            dismissDialog(DialogType.LoadingSpinner);

            if (isSaving)
            {
                isSaving = false;
                Toast.makeText(this, R.string.ZeroRatedTime_Dialog_Save_Toast, Toast.LENGTH_SHORT).show();
                // super.onBackPressed skips this class's override, so leaving after a save never
                // raises the discard dialog.
                super.onBackPressed();
            }
        }
        else
        {
            super.onSendGroupUpdateResponse(r);
        }
    }

    @Override
    protected final void onNoInternetOrFailure(SharedPlanResponse r)
    {
        // Null comes from the offline check in saveAllocation; null and failures of other request
        // types show the no-internet dialog. A failed update instead clears the spinner and the
        // saving flag and opens DataAllocationDialog.
        if (r == null || r.getRequestType() != SharedPlanRequestTypeEnum.SendGroupUpdateRequest)
        {
            showDialog(DialogType.NoInternetDialog);
        }
        else
        {
            dismissDialog(DialogType.LoadingSpinner);
            isSaving = false;
            showDialog(DialogType.DataAllocationDialog);
        }
    }

    // ///////////////////BEGIN onRemoved&onUpdated//////////////////

    @Override
    public final void onRemoved(DialogFragmentBase d)
    {
        // A removed DataAllocationDialog retries the save; a removed discard dialog leaves without
        // saving. Other dialog types are ignored.
        switch (d.getDialogType())
        {
            case DataAllocationDialog:
                saveAllocation();
                break;
            case DataAllocationChangeNoSaveDialog:
                super.onBackPressed();
                break;
        }
    }

    @Override
    public final void onUpdated(DialogFragmentBase d)
    {
        // The mirror of onRemoved: an updated DataAllocationDialog leaves without saving, while an
        // updated discard dialog is dismissed and the user stays to keep editing.
        switch (d.getDialogType())
        {
            case DataAllocationDialog:
                super.onBackPressed();
                break;
            case DataAllocationChangeNoSaveDialog:
                d.dismiss();
                break;
        }
    }

    private void confirmDiscardOrExit()
    {
        // With no fragment yet, or no edits, the activity closes at once; otherwise the user must
        // confirm discarding.
        if (allocationFragment == null || !allocationFragment.hasChanges())
        {
            super.onBackPressed();
        }
        else
        {
            showDialog(DialogType.DataAllocationChangeNoSaveDialog);
        }
    }

    // //////////////////BEGIN OVERRIDE DRAWER ACTIVITY//////////////////

    @Override
    protected final void refetchAllUsage()
    {
        setLoading(false);
    }

    @Override
    protected final void initOnResume()
    {
        super.initOnResume();
        // Until the engine is connected, no fragment is created or added.
        if (!isEngineConnected())
        {
            return;
        }
        if (allocationFragment == null)
        {
            allocationFragment = new DataAllocationFragment();
        }
        // A new fragment, and one no longer added, goes into R.id.fragment_container.
        if (!allocationFragment.isAdded())
        {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, allocationFragment, null).commit();
        }
    }

    // ///////////////BEGIN SHARED PLAN//////////////////

    @Override
    public final SharedPlanPlanConfig getSharedPlanConfig()
    {
        if (planConfig == null)
        {
            // The intent extras must carry a PlanModeTypeEnum under ARG_PLAN_MODE_TYPE; the config
            // is fetched synchronously once and then cached, also across recreation.
            planConfig = syncFetchSharedPlanConfigForPlanModeType((PlanModeTypeEnum) this.getIntent().getExtras().getParcelable("ARG_PLAN_MODE_TYPE"));
        }
        return planConfig;
    }

    @Override
    public final List<SharedPlanDevice> getDevices()
    {
        return syncFetchAllSharedPlanDevices();
    }

    @Override
    public final Context getContext()
    {
        return getBaseContext();
    }

    @Override
    public final void refreshDevices()
    {
        // Does nothing until the menu exists and the fragment is added; onCreateOptionsMenu calls
        // it right after inflating, so on first creation it may return early.
        if (optionsMenu != null && allocationFragment != null && allocationFragment.isAdded())
        {

            /* Handle reset button visibility */
            final MenuItem resetItem = optionsMenu.findItem(R.id.btn_reset);
            final MenuItem saveItem = optionsMenu.findItem(R.id.btn_save);

            // With exactly one device the reset item is hidden, and the reset styling below is
            // then skipped because it checks visibility.
            if (allocationFragment.devices.size() == 1)
            {
                resetItem.setVisible(false);
            }

            /* Handle menu icon update */
            CharSequence saveTitle = saveItem.getTitle();
            SpannableString saveString = new SpannableString(saveTitle);
            CharSequence resetTitle = resetItem.getTitle();
            SpannableString resetString = new SpannableString(resetTitle);

            // Example: with no edits yet, save gets the disabled text color and cannot be pressed;
            // after the first edit it gets the normal color and is enabled.
            if (allocationFragment.hasChanges())
            {
                saveString.setSpan(new ForegroundColorSpan(resolveThemeAttribute(R.attr.action_bar_text_color)), 0, saveTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                saveItem.setTitle(saveString);
                saveItem.setEnabled(true);
            }
            else
            {
                saveString.setSpan(new ForegroundColorSpan(resolveThemeAttribute(R.attr.action_bar_text_color_disabled)), 0, saveTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                saveItem.setTitle(saveString);
                saveItem.setEnabled(false);
            }
            // Reset is disabled while the fragment reports withinLimit and enabled otherwise, with
            // title colors to match.
            if (allocationFragment.withinLimit && resetItem.isVisible())
            {
                resetString.setSpan(new ForegroundColorSpan(resolveThemeAttribute(R.attr.action_bar_text_color_disabled)), 0, resetTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                resetItem.setTitle(resetString);
                resetItem.setEnabled(false);
            }
            else if (resetItem.isVisible())
            {
                resetString.setSpan(new ForegroundColorSpan(resolveThemeAttribute(R.attr.action_bar_text_color)), 0, resetTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                resetItem.setTitle(resetString);
                resetItem.setEnabled(true);
            }
        }
    }

}
