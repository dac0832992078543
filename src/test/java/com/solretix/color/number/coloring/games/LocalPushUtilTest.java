/*
 * Tests LocalPushUtil's channel, permission check, opt-in dialog, settings jump, and pushes
 * scheduled through WorkManager. setUp starts the Unity activity and installs a test WorkManager
 * on a synchronous executor, so scheduled work runs on the test thread once the test driver marks
 * its delay as met. Each push is looked up by a work tag equal to its time string, and that string
 * is also the tag of the notification it posts.
 */
package com.solretix.color.number.coloring.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalPushUtilTest {
    private UnityPlayerActivity activity;
    private NotificationManager notificationManager;
    private WorkManager workManager;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        notificationManager = activity.getSystemService(NotificationManager.class);
        WorkManagerTestInitHelper.initializeTestWorkManager(activity,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        workManager = WorkManager.getInstance(activity);
    }

    private static String inMinutes(long minutes) {
        // Minute precision drops the seconds: at 12:03:40, inMinutes(10) gives 12:13, which is
        // only 9 min 20 s ahead.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(System.currentTimeMillis() + minutes * 60_000));
    }

    private List<WorkInfo> work(String tag) throws Exception {
        // getWorkInfosByTag returns a future, and get waits for it to complete.
        return workManager.getWorkInfosByTag(tag).get();
    }

    @Test
    public void createsDailyChannel() {
        LocalPushUtil.createNotificationChannel(activity, "Daily", "Daily pictures");
        // The channel's id is DailyNew, not the name that was given.
        NotificationChannel channel = notificationManager.getNotificationChannel("DailyNew");
        assertEquals("Daily", channel.getName());
        assertEquals("Daily pictures", channel.getDescription());

        // Deleted first so that the next call makes a new channel rather than finding this one.
        notificationManager.deleteNotificationChannel("DailyNew");
        LocalPushUtil.createNotificationChannel(activity, "Daily", "");
        // An empty description is stored as no description at all, not as "".
        assertNull(notificationManager.getNotificationChannel("DailyNew").getDescription());
    }

    @Test
    public void checkNotifySettingFollowsAppSwitch() {
        // The check follows NotificationManager's app-wide switch.
        shadowOf(notificationManager).setNotificationsEnabled(false);
        assertFalse(LocalPushUtil.checkNotifySetting(activity));
        shadowOf(notificationManager).setNotificationsEnabled(true);
        assertTrue(LocalPushUtil.checkNotifySetting(activity));
    }

    @Test
    public void pushAlertButtonsOpenSettingsOrDecline() {
        List<Boolean> answers = new ArrayList<>();
        LocalPushUtil.showPushAlert(activity, answers::add, "Pushes", "Allow?", "Yes", "No");
        // The dialog is shown through the main looper, which must run before the dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Yes sends true to the callback and opens the app's notification settings.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        LocalPushUtil.showPushAlert(activity, answers::add, "Pushes", "Allow?", "Yes", "No");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, false), answers);
        // No sends false and opens nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void jumpToNotificationSettingFallsBackToAppDetails() {
        // With activity checks off, every start is recorded, so the first choice, the notification
        // settings screen, is the one seen.
        LocalPushUtil.jumpToNotificationSetting(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", intent.getAction());
        assertEquals(activity.getPackageName(), intent.getStringExtra("android.provider.extra.APP_PACKAGE"));

        // Without a notification-settings screen, the app details screen opens.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                android.net.Uri.fromParts("package", activity.getPackageName(), null));
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new android.content.pm.ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "Details";
        // Only the details screen can resolve, so starting notification settings fails and the
        // fallback opens instead.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(details, settings);
        LocalPushUtil.jumpToNotificationSetting(activity);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }

    @Test
    public void scheduledPushPostsNotificationOnceDue() throws Exception {
        File picture = new File(activity.getFilesDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String time = inMinutes(10);
        // The arguments are title, text, push ID, push type, time, picture path, then the pic,
        // topic and content IDs, all echoed in the extra checked below.
        LocalPushUtil.scheduleNotification("Title", "Text", "7", "daily", time, picture.getPath(), "p1", "t1", "c1");

        // Exactly one work request carries this time as its tag.
        List<WorkInfo> scheduled = work(time);
        assertEquals(1, scheduled.size());
        // The time string has minute precision, so the delay is between 9 and 10 minutes; the
        // lower bound of 8 allows for time spent before scheduling.
        assertTrue(scheduled.get(0).getInitialDelayMillis() > 8 * 60_000);
        assertTrue(scheduled.get(0).getInitialDelayMillis() <= 10 * 60_000);
        // Nothing is posted before the delay is met.
        assertNull(shadowOf(notificationManager).getNotification(time, 0));

        // Marking the delay as met runs the work at once on the synchronous executor.
        WorkManagerTestInitHelper.getTestDriver(activity).setInitialDelayMet(scheduled.get(0).getId());
        // Posted with the time string as its tag and 0 as its id.
        Notification notification = shadowOf(notificationManager).getNotification(time, 0);
        assertEquals("DailyNew", notification.getChannelId());
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", notification.extras.getString(Notification.EXTRA_TEXT));
        // The picture file becomes the notification's big picture.
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals(R.mipmap.app_icon, notification.getSmallIcon().getResId());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), open.getComponent().getClassName());
        // Tapping opens UnityPlayerActivity with all the push fields joined into one query-style
        // string.
        assertEquals("push_id=7&push_type=daily&pic_id=p1&push_time=" + time + "&topic_id=t1&content_type=c1",
                open.getStringExtra(LocalPushUtil.PUSH_UNITY_PARA_KEY));
    }

    @Test
    public void pastOrUnreadableTimesScheduleNothing() throws Exception {
        String past = inMinutes(-10);
        // A time already in the past and a string the date format cannot read are both dropped.
        LocalPushUtil.scheduleNotification("Title", "Text", "7", "daily", past, "", "p1", "t1", "c1");
        LocalPushUtil.scheduleNotification("Title", "Text", "7", "daily", "tomorrow", "", "p1", "t1", "c1");
        assertTrue(work(past).isEmpty());
        assertTrue(work("tomorrow").isEmpty());
    }

    @Test
    public void removeAllLocalPushCancelsScheduledPushes() throws Exception {
        String time = inMinutes(30);
        LocalPushUtil.scheduleNotification("Title", "Text", "7", "daily", time, "", "p1", "t1", "c1");
        LocalPushUtil.removeAllLocalPush();
        // The work is cancelled, not removed, so its info remains with state CANCELLED.
        assertEquals(WorkInfo.State.CANCELLED, work(time).get(0).getState());
    }
}
