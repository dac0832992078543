/*
 * Checks that initializeHybid hands HyBid the running Application by reading HyBid's private
 * static sApplication through reflection.
 */
package com.solretix.color.number.coloring.games;

import static org.junit.Assert.assertSame;

import net.pubnative.lite.sdk.HyBid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class HybidInitializerTest {
    @Test
    public void handsHybidTheRunningApplication() throws Exception {
        // Any token will do; only the stored application is checked.
        HybidInitializer.initializeHybid("token");
        Field application = HyBid.class.getDeclaredField("sApplication");
        application.setAccessible(true);
        assertSame(RuntimeEnvironment.getApplication(), application.get(null));
    }
}
