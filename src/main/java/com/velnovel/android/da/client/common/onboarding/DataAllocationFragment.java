package com.velnovel.android.da.client.common.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velnovel.android.da.client.common.interfaces.SharedPlanView;
import com.velnovel.android.da.common.util.DataFormatter;
import com.velnovel.android.da.common.util.SharedPlanUtils;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanQuotaTypeEnum;
import com.velnovel.android.daq.R;

import java.util.List;

/**
 * Edits per-device quotas of a shared plan. Relative quotas are percentages from 0 to 100, and
 * Absolute quotas are data amounts checked against totalLimit. allocatedTotal follows the running
 * sum while a bar is dragged.
 */
public final class DataAllocationFragment extends BaseFragment2 {
    /** The intrinsic steps for the data sharing seek bars */
    private static final double[] STEPS = new double[] {
        0.01, 0.05, 0.1, 0.25, 0.5, 2, 4, 16, 64, 128, 512
    };

    /** The plan limit. */
    private long totalLimit;
    
    private int textColor, warningColor;
    private DataFormatter dataFormatter;
    private TextView allocatedView, remainingView;
    private LayoutInflater inflater;
    private LinearLayout devicesContainer;
    private SharedPlanView listener;
    private SharedPlanQuotaTypeEnum quotaType;
    
    /** Whether in the original plan group the quotas added up to the limit and were valid changes. */
    private boolean initiallyValid; 
    
    /** The step size for seek bars during changing the quotas. */
    private long stepSize;
    
    /** The maximum number of steps on the seek bars. */
    private int maxSeekSteps;
    
    /** Whether the quotas for the current devices within the plan limit and not causing a warning. */
    public boolean withinLimit;
    
    /** The total allocated. */
    public long allocatedTotal;
    
    /** The original quotas for the devices. Used to compare changes. */
    private long[] originalQuotas;
    
    /** The list of devices. */
    public List<SharedPlanDevice> devices;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // listener stays null when the host is not a SharedPlanView, and onCreate dereferences it,
        // so the host must implement it.
        if (activity instanceof SharedPlanView) {
            listener = (SharedPlanView) activity;    
        }
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        totalLimit = listener.getSharedPlanConfig().getUsageLimit();
        dataFormatter = DataFormatter.fromBytes(totalLimit);
        devices = listener.getDevices();
        quotaType = listener.getSharedPlanConfig().getSharedPlanGroup().getQuotaType();

        // stepSize and maxSeekSteps are set only for Absolute. Relative bars use progress 0–100
        // directly.
        if (quotaType.equals(SharedPlanQuotaTypeEnum.Absolute)) {
        	// The step size will be a multiple of the units in STEPS from the data formatter that results in about 20 steps for the limit
        	long targetStepSize = totalLimit / 20L;
        	// Falls back to the largest step when no interval contains the target step size.
        	long chosenStepSize = (long) STEPS[STEPS.length - 1] * dataFormatter.unitSize;
        	
        	// Example with unit size U and limit 100U: the target is 5U, which falls between 4U
        	// and 16U. It is 1U from 4U and 11U from 16U, so 4U is chosen. A tie picks the bigger
        	// step.
        	for (int i = 0; i < STEPS.length - 1; i++) {
        		double smallStep = STEPS[i] * dataFormatter.unitSize;
        		double bigStep = STEPS[i + 1] * dataFormatter.unitSize;
        		// A target below the first step, or at or above the last, matches no interval and
        		// keeps the fallback.
        		if ((smallStep <= targetStepSize && targetStepSize < bigStep) || i == STEPS.length - 1) {
        			// Pick the step that lies closest to the target step size.
        			chosenStepSize = targetStepSize - smallStep < bigStep - targetStepSize ? (long)smallStep : (long)bigStep;
        			break;
        		}
        	}
        	
        	stepSize = chosenStepSize;
        	
            // With limit 100U and step 4U: 100U / 4U = 25, plus 1 gives 26.
            maxSeekSteps = (int) Math.ceil(totalLimit / stepSize) + 1;        	
        }
        
        textColor = resolveThemeAttribute(R.attr.color_text_default);
        warningColor = resolveThemeAttribute(R.attr.color_warning);
        
        // Copy the quotas in the original plan to check for changes.
        originalQuotas = new long[devices.size()];
        for (int i = 0; i < devices.size(); i++) {
            originalQuotas[i] = devices.get(i).getQuota();
        }
        
        // With no quotas set, the starting state counts as valid, because rebuildDeviceViews then
        // splits the limit evenly.
        initiallyValid = SharedPlanUtils.hasQuotas(devices) ? 
                SharedPlanUtils.isWithinLimit(devices, quotaType
                        .equals(SharedPlanQuotaTypeEnum.Relative) ? 100
                        : totalLimit) : true; 
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.data_allocation_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView txtTotal = (TextView)view.findViewById(R.id.txtTotal);
        TextView txtPlanLimit = (TextView)view.findViewById(R.id.txtPlanLimit);
        devicesContainer = (LinearLayout)view.findViewById(R.id.devices_container);
        allocatedView = (TextView)view.findViewById(R.id.txtAllocated);
        remainingView = (TextView)view.findViewById(R.id.txtRemaining);
        rebuildDeviceViews();
        updateLabels();
        
        txtTotal.setText(String.format(getString(R.string.Timer_Total), ""));
        txtPlanLimit.setText(DataFormatter.format(listener.getContext(), totalLimit, dataFormatter, true));	
    }
    
    /**
     * Checks if changes were made to the sharing configuration.
     * 
     * @return True if changes were made, false otherwise.
     */
    public boolean hasChanges() {
    	
    	// Changes are only reported while the configuration is invalid now or was invalid initially.
    	if (withinLimit && initiallyValid) {
    		return false;
    	}
    	
    	// Verify that one of the quotas was changed.
    	boolean quotaChanged = false;
    	// originalQuotas is indexed by position, so the device list must keep the order and size
    	// it had in onCreate.
    	for (int i = 0; i < devices.size(); i++) {
    		quotaChanged = quotaChanged || originalQuotas[i] != devices.get(i).getQuota();
    	}
    	
    	return quotaChanged;
    }

    /**
         * Sets all the quotas to zero, clears the UI and rebuilds it.
         */
    public void resetQuotas() {
        for (SharedPlanDevice device : devices) {
                device.setQuota(0);
        }
        // Zeroed before the rebuild because rebuildDeviceViews adds every device's quota to it;
        // otherwise the total would count twice.
        allocatedTotal = 0;
        // Cleared first so the rebuild does not append duplicate rows.
        devicesContainer.removeAllViews();
        rebuildDeviceViews();
        updateLabels();
    }
    
    /**
     * Updates the labels for allocation and the remaining data.
     * Allocation follows a distribution based on quotaType for the group.
     */
    private void updateLabels() {
        if (quotaType.equals(SharedPlanQuotaTypeEnum.Relative)) {
                // Example: 40% of a 10 GB limit shows 4 GB allocated and 6 GB remaining. Below
                // 100% the warning colour is used.
                updateAllocatedText(allocatedTotal < 100, allocatedTotal * totalLimit / 100);
                updateRemainingText(allocatedTotal < 100, (100 - allocatedTotal) * totalLimit / 100);
        }
        else
        {
                // Under-allocation shows the warning colour and the remaining amount. At or above
                // the limit, the remaining label is hidden.
                updateAllocatedText(allocatedTotal < totalLimit, allocatedTotal);
                updateRemainingText(allocatedTotal < totalLimit, totalLimit - allocatedTotal);
        }
    }

    private void updateRemainingText(boolean show, long remaining) {
        if (show) {
        	if (remainingView.getVisibility() == View.INVISIBLE) {
        		remainingView.setVisibility(View.VISIBLE);
        	}
            remainingView.setText(String.format(getString(R.string.Summary_BudgetRemainingAmount_Lowercase), DataFormatter.format(listener.getContext(), remaining, dataFormatter, true)));
        }
        else {
            // INVISIBLE rather than GONE keeps the label's space in the layout.
            remainingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Change the allocation labels to indicate an under (or over) allocation of data.
     */
    private void updateAllocatedText(boolean show, long allocationDiff) {
        allocatedView.setText(String.format(getString(R.string.Allocated_Format), DataFormatter.format(listener.getContext(), allocationDiff, dataFormatter, true)));
        
        if (show) {
            allocatedView.setTextColor(warningColor);
        }
        else {
            allocatedView.setTextColor(textColor);
        }
    }

    /**
     * Builds the device views from the device list.
     * 
     * Also adds the quotas of the devices to allocatedTotal.
     */
    private void rebuildDeviceViews() {
    	long extra = 0, quota = 0;
    	
    	if (!SharedPlanUtils.hasQuotas(devices)) {
    	    if (quotaType.equals(SharedPlanQuotaTypeEnum.Relative)) {
        		// Example with 3 devices: 33 each with 1 extra. The extra goes to the first
        		// device, giving 34, 33 and 33, which sum to 100. Needs a non-empty list, or this
        		// divides by zero.
        		quota = 100 / devices.size();
        		extra = 100 - devices.size() * quota;
    	    }
    	    else 
    	    {
    	        quota = totalLimit / devices.size();
                extra = totalLimit - devices.size() * quota;
    	    }
    	}
    	
    	for (final SharedPlanDevice device : devices) {
    		// quota is positive only when the even split ran. Otherwise validity comes from the
    		// existing quotas.
    		if (quota > 0) {
    			withinLimit = true;
    			if (extra > 0) {
    				device.setQuota(quota + extra);
    				extra = 0;
    			}
    			else {
    				device.setQuota(quota);
    			}
    		}
    		else {
                withinLimit = SharedPlanUtils.isWithinLimit(devices, quotaType
                        .equals(SharedPlanQuotaTypeEnum.Relative) ? 100
                        : totalLimit);
    		}

    		listener.refreshDevices();
    		
    		View deviceView = inflater.inflate(R.layout.data_allocation_item, devicesContainer, false);
    		
    		TextView txtDeviceName = (TextView)deviceView.findViewById(R.id.device_name);
    		SeekBar seekBar = (SeekBar)deviceView.findViewById(R.id.device_allocation_seek_bar);
    		final TextView allocationText = (TextView)deviceView.findViewById(R.id.device_allocation_text);
    		
    		txtDeviceName.setText(device.getDeviceFullName());
    		// Accumulates, so allocatedTotal must be zero before any rebuild.
    		allocatedTotal += device.getQuota();
    		
    		if (quotaType.equals(SharedPlanQuotaTypeEnum.Relative)) {
        		allocationText.setText(DataFormatter.format(listener.getContext(), device.getQuota() * totalLimit / 100, dataFormatter, true));
        		seekBar.setMax(100);
				seekBar.setProgress((int) device.getQuota());

        		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        		    
        		    /** The last changed progress. */
        		    int lastProgress;
        		    
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The quota is committed only on release. During the drag, only
                        // allocatedTotal and the label change.
                        device.setQuota(seekBar.getProgress());
                        withinLimit = SharedPlanUtils.isWithinLimit(devices, 100);
                        listener.refreshDevices();
                        updateLabels();
                        lastProgress = 0;
                    }
                    
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        lastProgress = seekBar.getProgress();
                    }
                    
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Example: total 90, last progress 20, dragged to 35. The change of 15
                        // would exceed 100, so last progress becomes 30, the total becomes 100 and
                        // the bar snaps back to 30.
                        int change = progress - lastProgress;
                        if (allocatedTotal + change > 100) {
                            if (allocatedTotal < 100) {
                                lastProgress += 100 - allocatedTotal;     
                                allocatedTotal = 100;
                            }
                            // Snapping re-enters this method with a change of 0, which leaves the
                            // totals as they are.
                            seekBar.setProgress(lastProgress);
                        }
                        else {
                            allocatedTotal += change;
                            lastProgress = progress;
                        }
                        allocationText.setText(DataFormatter.format(listener.getContext(), (long)lastProgress * totalLimit / 100, dataFormatter, true));
                    }
                });
    		}
    		else
    		{
    		    allocationText.setText(DataFormatter.format(listener.getContext(), device.getQuota(), dataFormatter, true));
    		    seekBar.setMax(maxSeekSteps);
    	        seekBar.setProgress(quotaToProgress(device.getQuota()));
    	        
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    
                    /** The last changed quota. */
                    long lastQuota;
                    
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Commits lastQuota, which after clamping can differ from progress ×
                        // stepSize.
                        device.setQuota(lastQuota);
                        withinLimit = SharedPlanUtils.isWithinLimit(devices, totalLimit);
                        listener.refreshDevices();
                        updateLabels();
                        lastQuota = 0;
                    }
                    
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        lastQuota = device.getQuota();
        
                    }
                    
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The target quota is progress × stepSize; with a step of 4U, progress 3
                        // means 12U. It is clamped to the remaining limit the same way as the
                        // Relative bar.
                        long change = progress * stepSize - lastQuota;
        
                        if (allocatedTotal + change > totalLimit) {
                            if (allocatedTotal < totalLimit) {
                                lastQuota += totalLimit - allocatedTotal;
                                allocatedTotal = totalLimit;
                            }
                            seekBar.setProgress(quotaToProgress(lastQuota));
                        }
                        else {
                            allocatedTotal += change;
                            lastQuota += change;
                        }
        
                        allocationText.setText(DataFormatter.format(listener.getContext(), lastQuota, dataFormatter, true));
                    }
                });
    		}
    		devicesContainer.addView(deviceView);
    		
    	}
    }
    
    /**
     * Converts a quota into seek bar progress units.
     */
    private int quotaToProgress(long quota) {
        // The inverse of onProgressChanged's progress × stepSize. Example: step 4U, quota 10U
        // gives ceil(2.5) = 3. Rounding up keeps any non-zero quota off progress 0.
        return (int) Math.ceil((double) quota / stepSize);
    }
}
