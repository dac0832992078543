/*
 * Starts the HyBid SDK with an app token without needing a Context from the caller. The
 * Application is looked up reflectively from the Android runtime and passed to HyBid.initialize,
 * and setTestMode forwards directly to HyBid.
 */
package com.solretix.color.number.coloring.games;

import android.annotation.SuppressLint;
import android.app.Application;

import net.pubnative.lite.sdk.HyBid;

import java.lang.reflect.Method;

public class HybidInitializer {

    public static void initializeHybid(String appToken) {
        HyBid.initialize(appToken, getApplicationInner());
    }

    public static void setTestMode(boolean isTest) {
        HyBid.setTestMode(isTest);
    }

    // Obtains the current Application via the hidden ActivityThread API.
    public static Application getApplicationInner() {

        try {
            @SuppressLint("PrivateApi")
            final Class<?> activityThreadClass =
                    Class.forName("android.app.ActivityThread");
            @SuppressLint("DiscouragedPrivateApi")
            final Method currentActivityThread = activityThreadClass.getDeclaredMethod("currentActivityThread");
            // currentActivityThread is static, hence the null receiver; the returned object is the
            // receiver for currentApplication below.
            final Object activityThread = currentActivityThread.invoke(null);
            final Method currentApplication = activityThreadClass.getDeclaredMethod("currentApplication");
            return (Application) currentApplication.invoke(activityThread);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
