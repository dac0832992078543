/*
 * Keeps one process-wide record of the latest ad's vendor, placement, status and timestamp in
 * static fields.
 */
package com.mopub.unity;

public class MoPubAnrInfoCache {
    public static String adVendor;
    public static String adPlacement;
    public static String adStatus;
    public static long adTimestamp;

    /**
     * Each call overwrites all four fields, so only the last call's values remain.
     */
    public static void SetInfo(String vendor, String placement, String status, long timestamp){

        adVendor=vendor;
        adPlacement=placement;
        adStatus=status;
        adTimestamp=timestamp;

    }


}
