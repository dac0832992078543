/*
 * Static helpers that read device, app and locale details from Android system APIs for the Unity
 * side, each resolving the application context from the Unity player's current activity; the
 * telephony methods return an empty string when data is unavailable.
 */
package com.zenvinex.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class DevicePlugin {
    /**
     * Uses the application context so that no caller holds on to the activity itself.
     */
    private static Context getApplicationContext() {
        return UnityPlayer.currentActivity.getApplicationContext();
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Reads this app's own package info with no flags and returns its version code.
     */
    public static int getAppVersionCode() {
        PackageManager pm = getApplicationContext().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the lookup throws, so callers get 1 rather than an exception.
        return 1;
    }

    /**
     * Prefers the network operator over the SIM operator; both are MCC+MNC strings, and an empty
     * value falls through to the next choice.
     */
    public static String getCarrierId() {
        Context context = getApplicationContext();
        if (context == null) {
            return "";
        }

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperatorName = telephony.getSimOperator();
        String networkOperatorName = telephony.getNetworkOperator();
        if (networkOperatorName != null && !networkOperatorName.isEmpty()) {
            return networkOperatorName;
        }
        if (simOperatorName != null && !simOperatorName.isEmpty()) {
            return simOperatorName;
        }
        return "";
    }

    public static String getCountryCodeBySim() {
        Context context = getApplicationContext();
        if (context == null) {
            return "";
        }

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the ISO country code of the SIM's provider, with null mapped to "" so callers
        // never get null.
        String countryCode = telephony.getSimCountryIso();
        if (countryCode == null) {
            countryCode = "";
        }
        return countryCode;
    }

    public static String getCountryCodeBySetting() {
        // Comes from the default locale's country, not from the network, and may be empty when the
        // locale has no region.
        return Locale.getDefault().getCountry();
    }
}
