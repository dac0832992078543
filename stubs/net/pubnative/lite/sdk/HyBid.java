/*
 * Stand-in for the HyBid ad SDK, which no registry serves: it keeps what it is given and serves
 * no ads.
 */
package net.pubnative.lite.sdk;

import android.app.Application;

public class HyBid {
    private static String sAppToken;
    private static Application sApplication;
    private static boolean sTestMode;

    /**
     * The values are only stored. HyBid's real SDK starts its ad services here.
     */
    public static void initialize(String appToken, Application application) {
        sAppToken = appToken;
        sApplication = application;
    }

    public static void setTestMode(boolean isTestMode) {
        sTestMode = isTestMode;
    }
}
