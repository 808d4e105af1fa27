/*
 * Base for the app's activities. On creation it opens the shared mdm_preferences file and records
 * whether this activity is alone in its task, not counting the launcher at the task base. The
 * stored ThemeIndex preference drives the theme: setTheme applies the matching style and remembers
 * its resource id. onResume compares that id with the current preference and restarts the activity
 * when they differ. Subclasses also get lazily created helpers for network state, theme attribute
 * lookup and a top-inset padding listener, plus one-line fragment transactions.
 */
package com.velnovel.android.da.client.common.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;

import com.velnovel.android.daq.R;

import java.util.List;

@SuppressWarnings("deprecation")
public abstract class BaseActivity extends AppCompatActivity
{

    protected final static String MDM_PREFERENCES_NAME          = "mdm_preferences";

    /**
     * Reader and editor both point at the mdm_preferences file opened in onCreate, so they are
     * null until then.
     */
    protected SharedPreferences preferences;
    protected SharedPreferences.Editor prefsEditor;

    protected Resources resources;
    protected Context context;
    /**
     * Style resource id applied by setTheme, not the raw preference value; onResume compares it
     * against the current preference to spot a theme change.
     */
    private int themeIndex;
    private OnApplyWindowInsetsListener insetsListener;

    // cached theme attributes
    protected Resources.Theme theme;
    /**
     * Created together with theme on the first resolveThemeAttribute call and reused, so each call
     * overwrites the previous result.
     */
    protected TypedValue typedValue;
    private ConnectivityManager connectivityManager;

    protected boolean isOptionEnabled = false;
    protected boolean isOnlyActivityInTask = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        prefsEditor = getSharedPreferences(MDM_PREFERENCES_NAME, MODE_PRIVATE).edit();
        preferences = getSharedPreferences(MDM_PREFERENCES_NAME, MODE_PRIVATE);
        context = this;
        resources = getResources();

        // Only the first entry, the most recently active task, is inspected; numActivities counts
        // every activity stacked in it.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);
        int taskSize = taskInfo.get(0).numActivities;

        // If the launcher activity is at the base of this task, remove it for this check: a task
        // of 2 with the launcher at its base counts as 1.
        if (taskInfo.get(0).baseActivity.getClassName().compareTo(LauncherActivity.class.getName()) == 0)
        {
            taskSize -= 1;
        }

        // Example: the task holds the launcher plus this activity, so numActivities 2 drops to 1,
        // and this class is on top, so the flag is set; with a third activity stacked it stays
        // false.
        if (taskSize == 1 && taskInfo.get(0).topActivity.getClassName().equals(getClass().getName()))
        {
            isOnlyActivityInTask = true;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        final int keyAction = event.getAction();
        final int keyCode = event.getKeyCode();

        // Swallow the release of the hardware menu key
        if (keyCode == KeyEvent.KEYCODE_MENU && keyAction == KeyEvent.ACTION_UP)
        {
            // Only ACTION_UP is consumed; the key-down still reaches the superclass.
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    // ///////////////////BEGIN ACTIVITY LIFECYCLE/////////////////////////
    @Override
    protected void onResume()
    {
        super.onResume();
        invalidateOptionsMenu();
        // Example: the activity started with the light style and ThemeIndex 1 is then saved; here
        // the preference maps to the dark style id, the ids differ, and the activity finishes and
        // starts a fresh instance of its own class.
        int themeIndex = getThemeResId(getSharedPreferences(MDM_PREFERENCES_NAME, MODE_PRIVATE).getInt("ThemeIndex", 0));
        if (this.themeIndex != themeIndex)
        {
            // Restart the current activity to apply the changed theme
            overridePendingTransition(0, 0);
            finish();
            startActivity(new Intent(BaseActivity.this, getClass()));
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
    }

    // ///////////////////BEGIN INHERITED FRAGMENT MANAGEMENT//////////////////

    protected final void showFragment(Fragment f)
    {
        // Each helper commits its own transaction, which runs asynchronously on the main thread,
        // so the change is not visible as soon as the call returns.
        getSupportFragmentManager().beginTransaction().show(f).commit();
    }

    protected final void hideFragment(Fragment f)
    {
        getSupportFragmentManager().beginTransaction().hide(f).commit();
    }

    protected final void addFragment(Fragment f)
    {
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, f).commit();
    }

    // ///////////////////BEGIN CONNECTIVITY//////////////////

    protected final ConnectivityManager getConnectivityManager()
    {
        if (connectivityManager == null)
        {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    protected final boolean isNetworkUnavailable()
    {
        final NetworkInfo network = getConnectivityManager().getActiveNetworkInfo();
        // True when there is no active network at all, or when one exists but is not connected.
        return network == null || !network.isConnected();
    }

    protected final NetworkInfo getMobileNetworkInfo()
    {
        return getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    }

    // ///////////////////BEGIN RESOLVE THEME ATTRIBUTES//////////////////

    public final int resolveThemeAttribute(final int attributeId)
    {
        // Lazy setup happens on the first call. resolveRefs is true, so data holds the final
        // value, for a color attribute the packed ARGB color.
        if (theme == null)
        {
            theme = getTheme();
            typedValue = new TypedValue();
        }
        theme.resolveAttribute(attributeId, typedValue, true);
        return typedValue.data;
    }

    // ///////////////////BEGIN THEME SELECTION//////////////////
    @Override
    public void setTheme(int resid)
    {
        // The resid argument is not used; the style comes from the stored ThemeIndex, and its id
        // is kept in themeIndex for the check in onResume.
        themeIndex = getThemeResId(getSharedPreferences(MDM_PREFERENCES_NAME, MODE_PRIVATE).getInt("ThemeIndex", 0));
        super.setTheme(themeIndex);
    }

    /**
     * ThemeIndex 1 selects the dark style; 0 and every other value fall back to the light style.
     */
    private static int getThemeResId(int id)
    {
        switch (id)
        {
            case 1:
                return R.style.Theme_Mdm_Dark;
            default:
                return R.style.Theme_Mdm_Light;
        }
    }

    // /////////////BEGIN DRAWER LAYOUT INSETS FIX////////////////////////

    /**
     * Get a listener that pads the top of the view by the top system window inset.
     *
     * @return insets listener, or null below API 21
     */
    protected final OnApplyWindowInsetsListener getInsetsListener()
    {

        if (insetsListener == null)
        {

            // Below API 21 no listener is built and null is returned on every call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                insetsListener = new OnApplyWindowInsetsListener()
                {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets)
                    {
                        // Only the top padding follows the inset; left, right and bottom padding
                        // are set to 0, and the insets are returned unconsumed.
                        if (insets.getSystemWindowInsetTop() > 0)
                            v.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);

                        return insets;
                    }
                };
            }
        }

        return insetsListener;
    }

}
