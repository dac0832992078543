/*
 * Checks that Robolectric, reading the manifest, creates a BaseApplication. It also checks that
 * setting up UnityPlayerActivity makes it the current activity both for the UnityPlayer stub and
 * for the app's own class, and that the app name resource resolves.
 */
package com.solretix.color.number.coloring.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.beldevel.base.BaseApplication;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchesApplicationAndUnityActivityFromManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        UnityPlayerActivity activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        // The UnityPlayer stub's constructor sets this field when the activity creates its player
        // in onCreate.
        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(activity, UnityPlayerActivity.currentActivity);
        assertEquals("Color by Number", activity.getString(R.string.app_name));
    }
}
