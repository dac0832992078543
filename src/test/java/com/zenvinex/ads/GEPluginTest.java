/*
 * Checks that GEPlugin, initialized after the activity is already running, reports each return
 * from the background and the time spent before the next stop. The reports go to a listener as an
 * event name plus milliseconds.
 */
package com.zenvinex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solretix.color.number.coloring.games.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GEPluginTest {
    @Test
    public void reportsStartsAndSessionDurationAfterReturn() throws InterruptedException {
        List<String> events = new ArrayList<>();
        ActivityController<UnityPlayerActivity> main = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // init comes after setup, so the first create and resume are not reported.
        GEPlugin.init((event, time) -> events.add(event + " " + time));

        main.pause().stop();
        long before = System.currentTimeMillis();
        main.restart();
        // Returning from stop yields one event with time 0, even before resume.
        assertEquals(List.of("onActivityResumed 0"), events);
        Thread.sleep(30);
        main.resume().pause().stop();
        long most = System.currentTimeMillis() - before;
        assertEquals(2, events.size());
        String[] stopped = events.get(1).split(" ");
        assertEquals("onActivityStopped", stopped[0]);
        // The 30 ms sleep sets the lower bound. The time measured from just before restart to
        // after the stop sets the upper bound.
        assertTrue(Long.parseLong(stopped[1]) >= 30 && Long.parseLong(stopped[1]) <= most);
    }
}
