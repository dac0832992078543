/*
 * Receives Android ad events with their group, details, time and waterfall record.
 */
package com.mopub.unity;

import com.mopub.network.WaterfallRequestInfo;

public interface MoPubAndroidEventListener {

    void onAndroidEventEmitted(String eventName, String groupId, String eventInfo,
            long eventTime, WaterfallRequestInfo info);

}
