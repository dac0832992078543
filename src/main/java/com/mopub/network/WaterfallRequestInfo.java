/*
 * Records the outcome of one waterfall of ad requests so it can be reported as JSON. A
 * WaterfallRequestInfo holds an id, an ordered list of WaterfallRequestItem entries (one per
 * attempted request) and an optional success item. Items are inner instances, so they are created
 * from an outer object and then added with addRequestItem. toJsonString serializes each item to
 * its own JSON string first and nests those strings in the outer map, so item fields must be set
 * before serializing.
 */
package com.mopub.network;

import androidx.annotation.IntDef;

import com.mopub.common.util.Json;
import com.mopub.mobileads.MoPubErrorCode;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WaterfallRequestInfo {

    /**
     * Source retention makes this a lint aid only; any int can still be stored at runtime, and
     * toJsonString writes it unchanged.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            WAITING,
            FAILED,
            SUCCESS,
            CANCEL})
    public @interface RequestStatus {

    }

    /**
     * Each value is written into the JSON "status" field as its decimal string, so FAILED is
     * reported as "1"; renumbering changes the reported output.
     */
    public static final int WAITING        = 0;
    public static final int FAILED        = 1;
    public static final int SUCCESS        = 2;
    public static final int CANCEL         = 3;


    /**
     * Stays null until a caller sets it; toJsonString then writes an empty string for
     * success_item.
     */
    private WaterfallRequestItem mSuccessItem;

    /**
     * Kept in insertion order, and each item's index here becomes its key suffix in toJsonString.
     */
    private List<WaterfallRequestItem> info = new ArrayList<>();

    private String mWaterfallRequestId;

    /**
     * The copy gets its own list, so adding items to it leaves this one unchanged, but the items
     * and the success item are the same objects, so field changes on them show in both.
     */
    public WaterfallRequestInfo copy() {
        WaterfallRequestInfo info = new WaterfallRequestInfo();
        info.setSuccessItem(this.mSuccessItem);
        info.setWaterfallRequestId(this.mWaterfallRequestId);
        info.getWaterfallInfo().addAll(this.info);
        return info;
    }

    public void setWaterfallRequestId(String waterfallRequestId) {
        mWaterfallRequestId = waterfallRequestId;
    }

    public String getWaterfallRequestId() {
        return mWaterfallRequestId;
    }

    public void setSuccessItem(WaterfallRequestItem successItem) {
        mSuccessItem = successItem;
    }

    public WaterfallRequestItem getSuccessItem() {
        return mSuccessItem;
    }

    /**
     * Non-static inner class, so it must be created through an outer instance, as in info.new
     * WaterfallRequestItem().
     */
    public class WaterfallRequestItem {
        private long mUniqueId;
        private String mVendorName;
        private String mCustomClassName;
        private Map<String, String> mCustomParams;
        /**
         * Starts as WAITING until the caller records a result.
         */
        @RequestStatus
        private int                mRequestStatus = WAITING;
        private MoPubErrorCode     mErrorCode;
        private long               mRequestStartTime;
        private long               mRequestEndTime;
        private String            mAdGroupId;

        public long getUniqueId() {
            return mUniqueId;
        }

        public void setUniqueId(long uniqueId) {
            mUniqueId = uniqueId;
        }

        public String getVendorName() {
            return mVendorName;
        }

        public void setVendorName(String vendorName) {
            mVendorName = vendorName;
        }

        public String getCustomClassName() {
            return mCustomClassName;
        }

        public void setCustomClassName(String customClassName) {
            mCustomClassName = customClassName;
        }

        public Map<String, String> getCustomParams() {
            return mCustomParams;
        }

        public String getCustomParamJson() {
            return Json.mapToJsonString(mCustomParams);
        }

        /**
         * A null argument leaves any earlier map in place; otherwise the caller's map is copied,
         * so its later changes are not seen, and allZoneIds is removed from the copy only.
         */
        public void setCustomParams(Map<String, String> customParams) {
           if (customParams != null) {
               mCustomParams = new HashMap<>();
               mCustomParams.putAll(customParams);
               mCustomParams.remove("allZoneIds");
           }
        }

        @RequestStatus
        public int getRequestStatus() {
            return mRequestStatus;
        }

        public void setRequestStatus(@RequestStatus int requestStatus) {
            mRequestStatus = requestStatus;
        }

        public MoPubErrorCode getErrorCode() {
            return mErrorCode;
        }

        /**
         * A null error code falls back to a different marker in each form: "unknown" here, -1 in
         * getErrorIntCode and an empty string in toJsonString.
         */
        public String getErrorStr() {
            return mErrorCode == null ? "unknown" : mErrorCode.toString();
        }

        public int getErrorIntCode() {
            return mErrorCode == null ? -1 : mErrorCode.getIntCode();
        }


        public void setErrorCode(MoPubErrorCode errorCode) {
            mErrorCode = errorCode;
        }

        public long getRequestStartTime() {
            return mRequestStartTime;
        }

        public void setRequestStartTime(long requestStartTime) {
            mRequestStartTime = requestStartTime;
        }

        public long getRequestEndTime() {
            return mRequestEndTime;
        }

        public void setRequestEndTime(long requestEndTime) {
            mRequestEndTime = requestEndTime;
        }

        public String getGroupId() {
            return mAdGroupId;
        }

        public void setGroupId(String adGroupId) {
            mAdGroupId = adGroupId;
        }

        /**
         * Every field becomes a string value; the times are written as raw longs, so a start of
         * 1000 and an end of 1500 become "1000" and "1500".
         */
        public String toJsonString() {

            Map<String,String> map = new HashMap<>();
            map.put("vendor_name", mVendorName);
            map.put("custom_class_name", mCustomClassName);
            // The params map is serialized to its own JSON text and stored as a string value, not
            // as a nested object.
            map.put("custom_params_json", Json.mapToJsonString(mCustomParams));
            map.put("error_code", mErrorCode == null ? "" : String.valueOf(mErrorCode.getIntCode()));
            map.put("start_time", String.valueOf(mRequestStartTime));
            map.put("end_time", String.valueOf(mRequestEndTime));
            map.put("status", String.valueOf(mRequestStatus));
            map.put("ad_group_id", mAdGroupId);
            return Json.mapToJsonString(map);
        }
    }


    public void addRequestItem(WaterfallRequestItem item) {
        info.add(item);
    }

    public List<WaterfallRequestItem> getWaterfallInfo() {
        return info;
    }

    public String toJsonString(){

        Map<String,String> map = new HashMap<>();
        map.put("waterfall_request_id", mWaterfallRequestId);
        map.put("success_item", mSuccessItem == null ?  "" : mSuccessItem.toJsonString());

        Map<String, String> objectMap = new HashMap<>();
        // Each item is keyed by its list position, so three items give item0, item1 and item2;
        // HashMap does not keep order, so a reader must use the key suffix to recover the
        // sequence.
        for (int i = 0; i < info.size(); i++) {
            WaterfallRequestItem item = info.get(i);
            objectMap.put("item" + i, item.toJsonString());
        }
        map.put("request_list", Json.mapToJsonString(objectMap));
        return Json.mapToJsonString(map);
    }



    /**
     * Same as the constructor: an info with no id, no items and no success item.
     */
    public static WaterfallRequestInfo generateWaterfallRequest() {
        return new WaterfallRequestInfo();
    }
}
