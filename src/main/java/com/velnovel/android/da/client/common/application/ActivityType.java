/*
 * Maps each screen of the app to a display title and its activity class, and turns a fully
 * qualified class name back into its constant. The lookup scans the constants in declaration order
 * and falls back to Unknown.
 */
package com.velnovel.android.da.client.common.application;

import com.velnovel.android.da.client.common.activity.AboutActivity;
import com.velnovel.android.da.client.common.activity.AdditionalOptionsActivity;
import com.velnovel.android.da.client.common.activity.AlarmsActivity;
import com.velnovel.android.da.client.common.activity.AlarmsOnlyActivity;
import com.velnovel.android.da.client.common.activity.AppsActivity;
import com.velnovel.android.da.client.common.activity.DataRolloverActivity;
import com.velnovel.android.da.client.common.activity.DebugActivity;
import com.velnovel.android.da.client.common.activity.FeedbackActivity;
import com.velnovel.android.da.client.common.activity.GraphActivity;
import com.velnovel.android.da.client.common.activity.JoinSharedPlanActivity;
import com.velnovel.android.da.client.common.activity.LauncherActivity;
import com.velnovel.android.da.client.common.activity.MapsActivity;
import com.velnovel.android.da.client.common.activity.OnBoardingActivity;
import com.velnovel.android.da.client.common.activity.SetHourActivity;
import com.velnovel.android.da.client.common.activity.SettingsActivity;
import com.velnovel.android.da.client.common.activity.SummaryActivity;
import com.velnovel.android.da.client.common.activity.SurveyActivity;
import com.velnovel.android.da.client.common.activity.WebViewActivity;
import com.velnovel.android.da.client.common.activity.WelcomeActivity;
import com.velnovel.android.da.client.common.activity.ZeroRateAppActivity;
import com.velnovel.android.da.common.util.Logger;

/**
 * Data containers for human-readable titles of activities, associated with activity class.
 */
public enum ActivityType
{
	//Enum elements

	Unknown("Unknown", LauncherActivity.class),
	/**
	 * Unknown and Launcher share LauncherActivity, and Unknown is declared first. The first match
	 * ends the scan, so the name of LauncherActivity resolves to Unknown and never to Launcher.
	 */
	Launcher("Launcher", LauncherActivity.class),
	Welcome("Welcome", WelcomeActivity.class),
	Summary("Summary", SummaryActivity.class),
	About("About", AboutActivity.class),
	Alarms("Alarms", AlarmsActivity.class),
	AlarmsOnly("Alarms Only", AlarmsOnlyActivity.class),
	Graph("Graph", GraphActivity.class),
	Apps("Apps", AppsActivity.class),
	Settings("Settings", SettingsActivity.class),
	Maps("Map", MapsActivity.class),
	OnBoarding("OnBoarding", OnBoardingActivity.class),
	JoinShared("JoinShared", JoinSharedPlanActivity.class),
	WebView("WebView", WebViewActivity.class),

	AdditionalOptions("AdditionalOptions", AdditionalOptionsActivity.class),
	SetHour("SetHour", SetHourActivity.class),
	ZeroRate("ZeroRate", ZeroRateAppActivity.class),
	DataRollover("DataRollover", DataRolloverActivity.class),
	Feedback("Feedback", FeedbackActivity.class),
	Survey("Survey", SurveyActivity.class),
	Debug("Debug", DebugActivity.class);


	//Convenience instance fields

	public final String displayName;
	/**
	 * A raw Class, compared only through getName() in fromActivityClassName.
	 */
	public final Class activityClass;


	//Routines to create instances of ActivityType and do lookup

	private ActivityType(String displayName, Class activityClass)
	{
		this.displayName = displayName;
		this.activityClass = activityClass;
	}

	/**
	 * Takes a name in the form Class.getName() returns. For example, the full name of
	 * SummaryActivity yields Summary, and a name that matches no constant yields Unknown. A null
	 * argument throws NullPointerException, because equals is called on the argument itself.
	 */
	public static ActivityType fromActivityClassName(String activityClassName)
	{
		ActivityType activityType = Unknown;

		for (ActivityType checkedType : values())
		{
			if (activityClassName.equals(checkedType.activityClass.getName()))
			{
				activityType = checkedType;
				break;
			}
		}

		// Logs after the lookup: the constant name first, then the name that was passed in.
		Logger.log("<--> fromActivity([%s] => [%s])", activityType.name(), activityClassName);
		return activityType;
	}
}
