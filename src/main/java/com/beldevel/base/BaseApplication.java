/*
 * Tracks which activities are visible in a Unity-based app by counting started and stopped
 * activities, and reports the resulting transitions to one static listener. The registered
 * ActivityLifecycleCallbacks bump the counters, compare each activity with
 * UnityPlayer.currentActivity to choose a main-activity or ad-activity event, and compare the
 * counters to detect moves between foreground and background. Each notification is posted through
 * runInThread to a single background HandlerThread, so listener methods run off the main thread in
 * posting order. workerHandler exists only once onCreate has run, so runInThread and the public
 * getGoogleAdInfo need onCreate first.
 */
package com.beldevel.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;

import startup.ApplicationInitializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BaseApplication extends Application {
    private static final String TAG = "-->>";
    private static Context sBaseContext;
    private static boolean sIsMainActivityShowing;
    /**
     * The two counters are never reset. The app counts as foreground while starts exceed stops:
     * for example, two starts and one stop gives 2 > 1.
     */
    private static int sOnStartActivityCount;
    private static int sOnStopActivityCount;
    /**
     * Stays empty until the background fetch in getGoogleAdInfo succeeds, so early readers get an
     * empty string.
     */
    private static String sGoogleAdvertisingId = "";
    private static SharedPreferences sUnitySp;
    /**
     * A single static listener, replaced by each call to setApplicationLifecycleListener and
     * possibly null; the dispatchers below tolerate null.
     */
    private static ILifecycleListener mLifecycleListener;
    /**
     * Keys are activity local class names, filled in onCreate; the callbacks only test them with
     * containsKey.
     */
    private final Map<String, String> mAdActivityList = new HashMap<>();
    private Handler workerHandler;

    public static SharedPreferences GetUnitySp() {
        return sUnitySp;
    }

    public static Context getContext() {
        return sBaseContext;
    }

    public static String getGoogleAdvertisingId() {
        return sGoogleAdvertisingId;
    }

    public static boolean isMainActivityShowing() {
        return sIsMainActivityShowing;
    }

    public static boolean isOnForeground() {
        return sOnStartActivityCount > sOnStopActivityCount;
    }

    public static void setApplicationLifecycleListener(ILifecycleListener listener) {
        mLifecycleListener = listener;
    }

    /**
     * The initializer runs with this application before sBaseContext is assigned, so within this
     * class getContext is still unset during that call.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ApplicationInitializer.init(this);
        sBaseContext = base;
    }

    /**
     * getAdvertisingIdInfo blocks, so it runs on the worker thread. The stored ID is replaced only
     * when an Info object comes back.
     */
    public void getGoogleAdInfo() {
        runInThread(() -> {
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this);
            } catch (GooglePlayServicesNotAvailableException | IOException | GooglePlayServicesRepairableException e) {
                // The advertising id stays empty when it cannot be read
            }
            if (adInfo != null) {
                sGoogleAdvertisingId = adInfo.getId();
            }
        });
    }

    /**
     * Each dispatcher checks the listener before posting and again on the worker thread, because
     * it can be cleared in between.
     */
    private void onAdActivityStart(final String name) {
        if (mLifecycleListener != null) {
            runInThread(() -> {
                if (mLifecycleListener != null) {
                    mLifecycleListener.onAdActivityStart(name);
                }
            });
        }
    }

    private void onAdActivityStop(final String name) {
        if (mLifecycleListener != null) {
            runInThread(() -> {
                if (mLifecycleListener != null) {
                    mLifecycleListener.onAdActivityStop(name);
                }
            });
        }
    }

    /**
     * The Handler is bound to the calling thread's looper, the main thread for lifecycle
     * callbacks. The 150 ms delay means the listener sees onMainActivityStart, posted at once,
     * before this foreground event.
     */
    private void onApplicationFromBackgroundToForeground(final boolean isMainActivity) {
        new Handler().postDelayed(() -> {
            if (mLifecycleListener != null) {
                runInThread(() -> {
                    if (mLifecycleListener != null) {
                        mLifecycleListener.onApplicationFromBackgroundToForeground(isMainActivity);
                    }
                });
            }
        }, 150);
    }

    private void onApplicationFromForegroundToBackground(final boolean isMainActivity) {
        if (mLifecycleListener != null) {
            runInThread(() -> {
                if (mLifecycleListener != null) {
                    mLifecycleListener.onApplicationFromForegroundToBackground(isMainActivity);
                }
            });
        }
    }

    private void onMainActivityFirstStart() {
        if (mLifecycleListener != null) {
            runInThread(() -> {
                if (mLifecycleListener != null) {
                    mLifecycleListener.onMainActivityFirstStart();
                }
            });
        }
    }

    private void onMainActivityStart() {
        if (mLifecycleListener != null) {
            runInThread(() -> {
                if (mLifecycleListener != null) {
                    mLifecycleListener.onMainActivityStart();
                }
            });
        }
    }

    private void onMainActivityStop() {
        if (mLifecycleListener != null) {
            runInThread(() -> {
                if (mLifecycleListener != null) {
                    mLifecycleListener.onMainActivityStop();
                }
            });
        }
    }

    /**
     * One looper thread runs the posted tasks one at a time, in the order they were posted.
     */
    private void runInThread(Runnable runnable) {
        workerHandler.post(runnable);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sUnitySp = this.getSharedPreferences("mf_default_prefs", MODE_PRIVATE);

        // Created before the callbacks are registered, so every dispatch finds a live handler.
        HandlerThread handlerThread = new HandlerThread("Unity-Lifecycle");
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper());

        mAdActivityList.put("com.mopub.mobileads.MoPubActivity", "mopub");
        mAdActivityList.put("com.mopub.mobileads.MraidActivity", "mopub");
        mAdActivityList.put("com.mopub.common.MoPubBrowser", "mopub");
        mAdActivityList.put("com.mopub.mobileads.MraidVideoPlayerActivity", "mopub");
        mAdActivityList.put("com.mopub.mobileads.RewardedMraidActivity", "mopub");
        mAdActivityList.put("com.mopub.common.privacy.ConsentDialogActivity", "mopub");
        mAdActivityList.put("com.google.android.gms.ads.AdActivity", "google");
        mAdActivityList.put("com.applovin.adview.AppLovinInterstitialActivity", "applovin");
        mAdActivityList.put("com.applovin.adview.AppLovinConfirmationActivity", "applovin");
        mAdActivityList.put("com.facebook.ads.AudienceNetworkActivity", "facebook");
        mAdActivityList.put("com.ironsource.sdk.controller.ControllerActivity", "ironsource");
        mAdActivityList.put("com.ironsource.sdk.controller.InterstitialActivity", "ironsource");
        mAdActivityList.put("com.ironsource.sdk.controller.OpenUrlActivity", "ironsource");
        mAdActivityList.put("com.tapjoy.TJAdUnitActivity", "tapjoy");
        mAdActivityList.put("com.tapjoy.mraid.view.ActionHandler", "tapjoy");
        mAdActivityList.put("com.tapjoy.mraid.view.Browser", "tapjoy");
        mAdActivityList.put("com.tapjoy.TJContentActivity", "tapjoy");
        mAdActivityList.put("com.unity3d.ads.android.view.UnityAdsFullscreenActivity", "unity");
        mAdActivityList.put("com.unity3d.services.ads.adunit.AdUnitActivity", "unity");

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            // The counter is bumped first so the checks below include this activity. Any other
            // activity, listed in mAdActivityList or not, is reported through onAdActivityStart
            // under its local class name. Trace: A starts (1,0) gives the first-start event; A
            // stops (1,1); A starts again (2,1), a difference of one, gives the foreground event.
            // Switching from A to B starts B before stopping A, so (2,0) then (2,1) raises no
            // transition.
            public void onActivityStarted(Activity activity) {
                sOnStartActivityCount++;

                String name = activity.getLocalClassName();
                if (activity == UnityPlayer.currentActivity) {
                    sIsMainActivityShowing = true;
                    onMainActivityStart();
                } else if (mAdActivityList.containsKey(name)) {
                    onAdActivityStart(name);
                } else {
                    onAdActivityStart(name);
                }
                // The very first start, whatever activity it is, reports onMainActivityFirstStart
                // and never the foreground event.
                if (sOnStartActivityCount == 1) {
                    onMainActivityFirstStart();
                } else if (sOnStartActivityCount - sOnStopActivityCount == 1) {
                    onApplicationFromBackgroundToForeground(activity == UnityPlayer.currentActivity);
                }
            }

            public void onActivityStopped(Activity activity) {
                sOnStopActivityCount++;

                String name = activity.getLocalClassName();
                if (activity == UnityPlayer.currentActivity) {
                    sIsMainActivityShowing = false;
                    onMainActivityStop();
                } else if (mAdActivityList.containsKey(name)) {
                    onAdActivityStop(name);
                } else {
                    onAdActivityStop(name);
                }
                // Equal counters mean no started activity remains, for example (2,2). The flag
                // tells whether the last one stopped was the Unity activity.
                if (sOnStartActivityCount == sOnStopActivityCount) {
                    onApplicationFromForegroundToBackground(activity == UnityPlayer.currentActivity);
                }
            }
        });

        // Runs last, after workerHandler exists.
        getGoogleAdInfo();
    }
}
