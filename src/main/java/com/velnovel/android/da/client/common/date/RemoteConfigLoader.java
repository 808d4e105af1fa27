package com.velnovel.android.da.client.common.date;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.velnovel.android.da.common.sdk.entities.RemoteConfig;
import com.velnovel.android.da.service.engine.config.ServerConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Checks whether the DA server is reachable and provides the remote configuration. */
@SuppressWarnings("ResultOfMethodCallIgnored")
public final class RemoteConfigLoader extends ConfigBroadcaster
{
    /***
     * Async task used to determine if client can reach the DA server.
     */
    private static final class ConnectivityCheckTask extends AsyncTask
    {
        /**
         * This runs on the background thread, so the blocking connection stays off the main
         * thread.
         */
        @Override
        protected final Object doInBackground(final Object[] params)
        {
            return checkServerReachable();
        }

        @Override
        protected final void onPostExecute(final Object result)
        {
            // The check never returns null, because it starts from false, so the unboxing below
            // cannot fail.
            final Boolean serverReachable = (Boolean)result;

            super.onPostExecute(serverReachable);

            if (serverReachable)
            {
                /* The server is reachable: set the onboarding questionnaire new user survey ID. */
                getRemoteConfig().setOnboardingQuestionnaireNewUserSurveyID(13);
            }

            // Listeners are notified whether or not the server answered; only the survey ID
            // depends on the outcome.
            ready = true;
            notifyListeners();
        }

        @Override
        protected final void onPreExecute()
        {
            super.onPreExecute();
        }

        private static Boolean checkServerReachable()
        {
            Boolean result = false;
            HttpURLConnection urlConnection = null;

            try
            {
                urlConnection = (HttpURLConnection)new URL(serverUrl).openConnection();
                // Each timeout is 5000 ms, so a silent server can hold the check for about 10 s in
                // total, connect plus read.
                urlConnection.setReadTimeout(5000);
                urlConnection.setConnectTimeout(5000);
                urlConnection.connect();

                // Only a 200 response counts as reachable. Any other status, or an IOException,
                // leaves the result false.
                result = (urlConnection.getResponseCode() == 200);
            }
            catch (final IOException e)
            {
                String.format("IOException(%s)", e.getMessage());
            }
            finally
            {
                if (urlConnection != null)
                {
                    // The connection is released on success and on failure alike.
                    urlConnection.disconnect();
                }
            }

            return result;
        }
    }

    /** The URL of the DA server that is checked for reachability. */
    private static String serverUrl = ServerConfig.remoteConfigUrl;
    /** Task used to determine if client can reach the DA server. */
    private static AsyncTask connectivityTask;

    /**
     * Starts the reachability check of the DA server root when a network is available; otherwise marks the loader as ready at once.
     *
     * @param application The parent application instance of the client.
     */
    public static void initialize(final Application application)
    {
        // Later calls do nothing, so at most one check runs per process.
        if (initialized == false)
        {
            /* Make sure the initialize method cannot be called again. */
            initialized = true;

            /* Initialize the connect task and fire. */
            final ConnectivityManager connectivityManager = ((ConnectivityManager)application.getApplicationContext()
                                                             .getSystemService(Context.CONNECTIVITY_SERVICE));
            final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // With no connected network, the loader becomes ready at once and the remote config
            // keeps its defaults.
            final boolean networkIsAvailable = info != null && info.isConnected();

            if (networkIsAvailable)
            {
                // AsyncTask.execute must be called on the main thread, so initialize must be
                // called there too.
                connectivityTask = new ConnectivityCheckTask().execute();
            }
            else
            {
                ready = true;
                notifyListeners();
            }
        }
    }

    public static RemoteConfig getRemoteConfig()
    {
        // The default config is created lazily and then shared; the task sets its survey ID on
        // that same instance.
        if (remoteConfig == null)
        {
            remoteConfig = createDefaultRemoteConfig();
        }

        return remoteConfig;
    }

    /**
     * Creates the default remote configuration.
     */
    public static RemoteConfig createDefaultRemoteConfig()
    {
        // The arguments are positional and follow the RemoteConfig constructor order.
        final RemoteConfig config =
            new RemoteConfig(-1,
                -1,
                true,
                2,
                1,
                false,
                false,
                1,
                1,
                1,
                1);

        return config;
    }
}
