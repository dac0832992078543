/*
 * Tests the IDs service through its lifecycle on fresh instances. Before init every ID reports
 * NOT_INIT. After init the install ID and CUID arrive through callbacks, while the GAID stays
 * empty until enableGaid. A second instance on the same app gets the same values back. A CUID set
 * before init is kept, and the device install ID is derived from ANDROID_ID.
 */
package com.solretix.color.number.coloring.games.ids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.provider.Settings;
import android.util.Pair;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IDsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A fresh service as the game finds IDs.instance at start. */
    private static IDs newIDs() throws Exception {
        Constructor<IDs> constructor = IDs.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /**
     * Turns a callback-style getter into a blocking call. It fails with a TimeoutException after
     * five seconds if the callback is never invoked.
     */
    private static <T> T await(java.util.function.Consumer<Callback<T>> call) throws Exception {
        CompletableFuture<T> answer = new CompletableFuture<>();
        call.accept(answer::complete);
        return answer.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void deliversIdsThatStayThroughAnotherInit() throws Exception {
        IDs ids = newIDs();
        assertEquals(IDsError.NOT_INIT, ids.getCUID().second);
        assertEquals(IDsError.NOT_INIT, ids.getGAID().second);
        assertEquals(IDsError.NOT_INIT, ids.getAppInstallID().second);

        List<IDsError> seenWithAiid = new ArrayList<>();
        // This callback is registered before init. It records the CUID and GAID status at the
        // moment the install ID arrives, and the later check expects both to still be NOT_GOT
        // then.
        ids.getAppInstallIDAsync(first -> {
            seenWithAiid.add(ids.getCUID().second);
            seenWithAiid.add(ids.getGAID().second);
        });
        ids.init(app);
        Pair<String, IDsError> aiid = await(ids::getAppInstallIDAsync);
        Pair<Pair<String, CUIDType>, IDsError> cuid = await(ids::getCUIDAsync);
        assertEquals(IDsError.NOT_ERR, aiid.second);
        assertFalse(aiid.first.isEmpty());
        assertEquals(IDsError.NOT_ERR, cuid.second);
        assertEquals(CUIDType.UUID, cuid.first.second);
        // Until enableGaid is called, the GAID is an empty string with NOT_ERR, not an error.
        assertEquals(new Pair<>("", IDsError.NOT_ERR), await(ids::getGAIDAsync));
        assertEquals(Arrays.asList(IDsError.NOT_GOT, IDsError.NOT_GOT), seenWithAiid);

        // A new instance on the same application must return the same install ID and CUID pair.
        IDs restarted = newIDs();
        restarted.init(app);
        assertEquals(aiid, await(restarted::getAppInstallIDAsync));
        assertEquals(cuid, await(restarted::getCUIDAsync));

        restarted.enableGaid();
        String advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        assertEquals(new Pair<>(advertisingId, IDsError.NOT_ERR), await(restarted::getGAIDAsync));
    }

    @Test
    public void takesUpgradeCuidAndHashesAndroidId() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        IDs ids = newIDs().setCUID("upgraded-cuid");
        ids.init(app);
        assertEquals(new Pair<>("upgraded-cuid", CUIDType.UUID), await(ids::getCUIDAsync).first);
        assertEquals(new Pair<>(new Pair<>("upgraded-cuid", CUIDType.UUID), IDsError.NOT_ERR), ids.getCUID());
        // The expected value is the MD5 hex digest of "abc", the ANDROID_ID set above.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ids.getDeviceInstallId());
    }
}
