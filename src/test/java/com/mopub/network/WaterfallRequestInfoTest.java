/*
 * Builds a waterfall request with one failed and one winning item, checks the JSON text each level
 * writes, then checks that copy keeps the same content. Items are embedded in their parent's JSON
 * as strings, keyed item0 and item1 in the order they were added. The winner also appears under
 * success_item.
 */
package com.mopub.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mopub.mobileads.MoPubErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WaterfallRequestInfoTest {
    @Test
    public void writesItemsInOrderAndCopiesThem() throws Exception {
        WaterfallRequestInfo request = WaterfallRequestInfo.generateWaterfallRequest();
        request.setWaterfallRequestId("req-1");
        // Items are inner-class instances, created through the request they belong to.
        WaterfallRequestInfo.WaterfallRequestItem failed = request.new WaterfallRequestItem();
        failed.setVendorName("vendorA");
        // allZoneIds is given here but must not appear in any of the JSON below.
        failed.setCustomParams(Map.of("zone", "z1", "allZoneIds", "z1,z2"));
        failed.setErrorCode(MoPubErrorCode.NO_FILL);
        failed.setRequestStatus(WaterfallRequestInfo.FAILED);
        WaterfallRequestInfo.WaterfallRequestItem won = request.new WaterfallRequestItem();
        won.setVendorName("vendorB");
        won.setRequestStatus(WaterfallRequestInfo.SUCCESS);
        request.addRequestItem(failed);
        request.addRequestItem(won);
        request.setSuccessItem(won);

        // MoPub's Json writes nested JSON strings unescaped, so the parts are compared as text.
        String failedJson = failed.toJsonString();
        assertTrue(failedJson.contains("\"vendor_name\":\"vendorA\""));
        // The error code is written as its integer code, in quotes.
        assertTrue(failedJson.contains("\"error_code\":\"" + MoPubErrorCode.NO_FILL.getIntCode() + "\""));
        // FAILED is written as "1", and SUCCESS, below, as "2".
        assertTrue(failedJson.contains("\"status\":\"1\""));
        assertTrue(failedJson.contains("\"custom_params_json\":\"{\"zone\":\"z1\"}\""));
        String wonJson = won.toJsonString();
        // An item with no error code writes an empty string.
        assertTrue(wonJson.contains("\"error_code\":\"\""));
        assertTrue(wonJson.contains("\"status\":\"2\""));
        String json = request.toJsonString();
        assertTrue(json.contains("\"waterfall_request_id\":\"req-1\""));
        assertTrue(json.contains("\"success_item\":\"" + wonJson + "\""));
        assertTrue(json.contains("\"item0\":\"" + failedJson + "\""));
        assertTrue(json.contains("\"item1\":\"" + wonJson + "\""));
        assertFalse(json.contains("allZoneIds"));

        WaterfallRequestInfo copy = request.copy();
        assertEquals(request.getWaterfallInfo(), copy.getWaterfallInfo());
        // The copy shares the success item rather than copying it.
        assertSame(won, copy.getSuccessItem());
        assertEquals(request.toJsonString(), copy.toJsonString());
    }
}
