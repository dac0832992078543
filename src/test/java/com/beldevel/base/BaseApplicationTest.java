/*
 * Checks that BaseApplication turns activity starts and stops into the expected listener events,
 * in order, and keeps its foreground and main-activity flags in step. Each test installs a
 * listener that records events as strings in a blocking queue. next waits on that queue, because
 * the events come from BaseApplication's worker thread. A third test checks the Unity prefs
 * accessor and that the advertising ID is fetched in the background.
 */
package com.beldevel.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.solretix.color.number.coloring.games.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {
    /**
     * Thread-safe, so the worker thread can add events while the test thread waits on them.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        // The counters are static and outlive earlier tests in this JVM.
        ReflectionHelpers.setStaticField(BaseApplication.class, "sOnStartActivityCount", 0);
        ReflectionHelpers.setStaticField(BaseApplication.class, "sOnStopActivityCount", 0);
        BaseApplication.setApplicationLifecycleListener(new ILifecycleListener() {
            public void onMainActivityFirstStart() { events.add("firstStart"); }
            public void onMainActivityStart() { events.add("mainStart"); }
            public void onMainActivityStop() { events.add("mainStop"); }
            public void onAdActivityStart(String name) { events.add("adStart " + name); }
            public void onAdActivityStop(String name) { events.add("adStop " + name); }
            public void onApplicationFromBackgroundToForeground(boolean main) { events.add("toForeground " + main); }
            public void onApplicationFromForegroundToBackground(boolean main) { events.add("toBackground " + main); }
        });
    }

    private String next() throws InterruptedException {
        // Returns null after five seconds with no event, so a missing event fails the next
        // assertEquals instead of hanging.
        return events.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void reportsMainActivityLifecycleAndForeground() throws InterruptedException {
        ActivityController<UnityPlayerActivity> main = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertEquals("mainStart", next());
        // The first-start event comes after the ordinary start event, not before it.
        assertEquals("firstStart", next());
        assertTrue(BaseApplication.isOnForeground());
        assertTrue(BaseApplication.isMainActivityShowing());

        main.pause().stop();
        assertEquals("mainStop", next());
        // true because the activity that left was the main activity.
        assertEquals("toBackground true", next());
        assertFalse(BaseApplication.isOnForeground());
        assertFalse(BaseApplication.isMainActivityShowing());

        main.restart();
        assertEquals("mainStart", next());
        // The return to the foreground has not been sent yet; it waits on the main looper, which
        // must run 150 ms ahead first.
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals("toForeground true", next());
    }

    @Test
    public void reportsOtherActivitiesByName() throws InterruptedException {
        // A plain Activity counts as a non-main activity and is reported by its class name.
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        assertEquals("adStart android.app.Activity", next());
        assertEquals("firstStart", next());
        other.pause().stop();
        assertEquals("adStop android.app.Activity", next());
        assertEquals("toBackground false", next());
    }

    @Test
    public void keepsUnityPreferencesAndAdvertisingId() throws Exception {
        assertEquals(RuntimeEnvironment.getApplication()
                .getSharedPreferences("mf_default_prefs", 0), BaseApplication.GetUnitySp());
        String id = AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).getId();
        // The ID arrives asynchronously, so this polls up to 50 times at 100 ms each, about five
        // seconds in all.
        for (int i = 0; i < 50 && !id.equals(BaseApplication.getGoogleAdvertisingId()); i++) {
            Thread.sleep(100);
        }
        assertEquals(id, BaseApplication.getGoogleAdvertisingId());
    }
}
