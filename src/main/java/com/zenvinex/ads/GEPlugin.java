/*
 * Tracks when the app goes to the background by counting started and stopped activities through
 * application lifecycle callbacks. It reports each return to the foreground and the time spent in
 * the foreground to the callback given to init. The two static counters are shared by every
 * callback registered through init.
 */
package com.zenvinex.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class GEPlugin {
    /**
     * Receives the event name and a time in milliseconds, which is 0 for a start and the
     * foreground duration for a stop.
     */
    interface BackgroundCallback {
        void onEvent(String event, long time);
    }

    static private long sessionStartedTime = 0;
    /**
     * Starts at 1 to count the activity already running when init registers the callbacks, so its
     * later stop brings the count to zero.
     */
    static private int activityCount = 1;


    public static void init(BackgroundCallback backgroundCallback) {
        Activity currentActivity = UnityPlayer.currentActivity;
        if (currentActivity != null)
        {
            Context appContext = currentActivity.getApplicationContext();
            if(appContext instanceof Application)
            {
                Application application = (Application) appContext;
                application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
                {
                    public void onActivityStarted(final Activity cur)
                    {
                        Log.d("GEPlugin","onActivityResumed");
                        backgroundCallback.onEvent("onActivityResumed", 0);
                        // Only a start from zero opens a session, for example a return from the
                        // background.
                        if (activityCount == 0) sessionStartedTime = System.currentTimeMillis();
                        activityCount++;
                    }
                    public void onActivityPaused(Activity cur)
                    {
                    }
                    public void onActivityCreated(Activity cur, Bundle savedInstanceState) {}
                    public void onActivityDestroyed(Activity cur) {}
                    public void onActivitySaveInstanceState(Activity cur, Bundle outState) {}
                    public void onActivityResumed(Activity cur) {}
                    public void onActivityStopped(Activity cur)
                    {
                        activityCount--;
                        // Clamps the count so that more stops than starts cannot push it below
                        // zero.
                        if (activityCount < 0) activityCount = 0;

                        // A session time of 0 means no start from zero has happened yet, so the
                        // first background transition after init sends no event. For example, a
                        // start at 1000 ms and a stop at 6000 ms report 5000.
                        if (activityCount == 0 && sessionStartedTime > 0)
                        {
                            long now = System.currentTimeMillis();
                            long dur = now - sessionStartedTime;
                            Log.d("GEPlugin","onActivityStopped, duration: " + dur + "ms");
                            backgroundCallback.onEvent("onActivityStopped", dur);
                            sessionStartedTime = now;
                        }
                    }

                });
            }
        }
    }
}
