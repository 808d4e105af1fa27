package com.velnovel.android.da.client.common.date;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.velnovel.android.da.common.sdk.entities.AppOpEnum;
import com.velnovel.android.da.common.sdk.entities.AppOperationStates;
import com.velnovel.android.da.common.util.DeviceUtils;
import com.velnovel.android.daq.R;

/**
 * static helper class for common application activities
 */
public final class AppHelper
{
    /***
     * Opens the email client and opens a default feedback email with app details 
     */
    public static void sendFeedback(Context context)
    {
        String packageName = context.getPackageName();
        
        String appVersion = "4.0.0";    // init with replacement value in case PackageManager fails.
        PackageInfo pInfo;
        try
        {
            pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            appVersion = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        
        String body = "\n\n" + context.getResources().getString(R.string.Feedback_MessageDoNotDelete);
        body = body.concat("\n\nDevice: " + Build.MODEL);
        body = body.concat("\nAndroid: " + Build.VERSION.RELEASE);
        body = body.concat("\nMDM Version: " + appVersion);

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps; each part is
        // URI-encoded so spaces and the body's newlines survive in the query.
        String uriText = "mailto:" + Uri.encode("no@email.com") + "?subject="
                + Uri.encode(context.getResources().getString(R.string.Feedback_Subject_Android)) + "&body=" + Uri.encode(body);
        Uri uri = Uri.parse(uriText);

        emailIntent.setData(uri);
        // The chooser is shown even when only one email app can handle the intent.
        context.startActivity(Intent.createChooser(emailIntent, "Send Feedback:"));
    }

    /**
     * this method let's us know if the user could be prompted with the usage access dialog
     * @return a flag whether we should try to prompt the user.
     */
    public static boolean shouldShowUsageAccessPrompt(Context context)
    {
        final boolean isBoundToService = DeviceUtils.isBoundToService(context);

        final boolean hasUsageAccess = DeviceUtils.hasUsageAccessSettings(context.getPackageManager());

        final boolean suppressNotification = RemoteConfigLoader.getRemoteConfig().isSuppressAutoUsageAccessPopup();
        // True only when bound to the service and either usage access is missing or the remote
        // config does not suppress the prompt; once access is granted, only suppression hides it.
        return isBoundToService && (!hasUsageAccess || !suppressNotification);
    }
    
    /**
     * Usage access is required (the device has it) and the GetUsageStats op is not granted.
     */
    public static boolean isUsagePermissionRequired(Context context)
    {
        return DeviceUtils.requiresAppUsagePermission(context)
                && !DeviceUtils.getAppOpStates(context).getOpState(AppOpEnum.GetUsageStats).equals(AppOperationStates.Mode.Granted);
    }

    public static String getChannelName(Context context)
    {
    	// The default channel name is kept when the CHANNEL meta-data entry is missing or empty,
    	// or when any lookup step throws.
    	String channelName = "Baidu";
    	try
    	{
    		ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData.getString("CHANNEL") == null || metaData.getString("CHANNEL").isEmpty())
            	channelName = "Baidu";
            else
            	channelName = metaData.getString("CHANNEL");
    	}
    	catch (Exception e)
    	{
    		
    	}
    	return channelName;
    }
}
