/*
 * Checks the static DevicePlugin getters against telephony values set on Robolectric's shadow
 * TelephonyManager. The carrier ID falls back from the network operator to the SIM operator. The
 * SIM country is read as set, and the app version code is compared with a fixed number.
 */
package com.zenvinex.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.solretix.color.number.coloring.games.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class DevicePluginTest {
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        UnityPlayerActivity activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        // The getters are expected to read the same TelephonyManager service that this shadow
        // controls.
        telephony = shadowOf(activity.getSystemService(TelephonyManager.class));
    }

    @Test
    public void carrierPrefersNetworkOperatorThenSim() {
        // Trace: with both operators empty the result is "". With only the SIM set it is "26201".
        // Once the network operator is set, "26202" wins.
        telephony.setNetworkOperator("");
        telephony.setSimOperator("");
        assertEquals("", DevicePlugin.getCarrierId());
        telephony.setSimOperator("26201");
        assertEquals("26201", DevicePlugin.getCarrierId());
        telephony.setNetworkOperator("26202");
        assertEquals("26202", DevicePlugin.getCarrierId());
    }

    @Test
    public void readsSimCountryAndAppVersion() {
        telephony.setSimCountryIso("de");
        assertEquals("de", DevicePlugin.getCountryCodeBySim());
        // This must change together with the build's version code.
        assertEquals(50008, DevicePlugin.getAppVersionCode());
    }
}
