/*
 * Starts the app under Robolectric and walks through the start-up calls in order, printing what
 * each returns instead of asserting. The androidx.startup provider is set up before anything else
 * so that WorkManager exists when the push is scheduled and queried. The activity is created
 * before the IDs service is given it, and IDs.init comes before the asynchronous CUID request. The
 * device lines come last.
 */
package com.solretix.color.number.coloring.games;

import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;

import com.solretix.color.number.coloring.games.ids.IDs;
import com.zenvinex.ads.DevicePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app under Robolectric and makes a few of the calls that the game's Unity scripts
 * make on start. Run by the README's example command, not by `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() throws Exception {
        // Android starts the manifest's providers; WorkManager starts from androidx.startup's.
        Robolectric.setupContentProvider(InitializationProvider.class,
                BuildConfig.APPLICATION_ID + ".androidx-startup");
        UnityPlayerActivity activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Activity: " + activity.getLocalClassName());

        IDs.instance.init(activity);
        CompletableFuture<Object> cuid = new CompletableFuture<>();
        // The callback completes the future. get waits at most five seconds and throws a
        // TimeoutException if the callback never comes.
        IDs.instance.getCUIDAsync(cuid::complete);
        System.out.println("CUID: " + cuid.get(5, TimeUnit.SECONDS));

        LocalPushUtil.createNotificationChannel(activity, "Daily pictures", "A new picture every day");
        // 5 * 60_000 is 300000 ms, so the time is five minutes ahead. It is formatted to the
        // minute, because the same string is passed to scheduleNotification and then used as the
        // lookup tag.
        String time = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(System.currentTimeMillis() + 5 * 60_000));
        LocalPushUtil.scheduleNotification("New picture", "Come and colour it", "1", "daily", time, "", "42", "7", "picture");
        // The lookup blocks on the returned future. An empty list means no work carries the
        // formatted time as its tag.
        System.out.println("Push for " + time + ": " + WorkManager.getInstance(activity).getWorkInfosByTag(time).get());

        System.out.println("Device: " + DevicePlugin.getDeviceBrand() + ", Android " + DevicePlugin.getOsVersion()
                + ", app version " + DevicePlugin.getAppVersionCode() + ", carrier '" + DevicePlugin.getCarrierId()
                + "', SIM country '" + DevicePlugin.getCountryCodeBySim() + "', country " + DevicePlugin.getCountryCodeBySetting());
    }
}
