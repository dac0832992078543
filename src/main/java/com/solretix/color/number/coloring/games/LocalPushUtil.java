/*
 * Schedules local notifications for the game and manages the notification channel and the settings
 * screens they depend on. scheduleNotification turns a wall-clock time into a delay and enqueues a
 * one-shot WorkManager job. The job carries the title, text, image path and a query string, and
 * LocalPushWorker later reads the same keys to build the notification. The key constants and
 * channel ID are shared with the worker, so renaming one side breaks the other. On Android 8 and
 * later the channel must be created before a job fires, since the worker posts to that channel ID.
 */
package com.solretix.color.number.coloring.games;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.unity3d.player.UnityPlayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LocalPushUtil {
    private static int DelayTest = 30;
    /**
     * Used when creating the channel, by LocalPushWorker when posting, and as the channel the
     * settings jump opens.
     */
    static String NOTIFICATION_CHANNEL_ID = "DailyNew";
    /**
     * Input-data keys shared with LocalPushWorker, which reads each value back under the same
     * name.
     */
    static String PUSH_TITLE_KEY = "PUSH_TITLE_KEY";
    static String PUSH_TEXT_KEY = "PUSH_TEXT_KEY";
    static String PUSH_IMAGE_PATH_KEY = "PUSH_IMAGE_PATH_KEY";
    static String PUSH_TIME_KEY = "PUSH_TIME_KEY";
    static String PUSH_UNITY_PARA_KEY = "PUSH_UNITY_PARA_KEY";

    /**
     * Its value is the delay in seconds, which the worker reuses as the PendingIntent request
     * code.
     */
    static String PUSH_REQUEST_CODE_KEY = "PUSH_REQUEST_CODE_KEY";

    /**
     * Channels exist only from API 26, so older devices skip this block. Calling it again with the
     * same ID is allowed by the platform.
     */
    public static void createNotificationChannel(Activity activity, String NOTIFICATION_CHANNEL_NAME, String NOTIFICATION_CHANNEL_DESCRIPTION) {
        Log.e("zcc_test", "createNotificationChannel: ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {   // 必须
            NotificationChannelSupport.prepareChannelSupport(); // 无用
            int NOTIFICATION_CHANNEL_IMPORTANCE = NotificationManager.IMPORTANCE_DEFAULT; // 必须
            NotificationChannel channel = NotificationChannelFactory.newNotificationChannel( // 必须
                    NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME,
                    NOTIFICATION_CHANNEL_IMPORTANCE);

            if (NOTIFICATION_CHANNEL_DESCRIPTION != null && !NOTIFICATION_CHANNEL_DESCRIPTION.isEmpty()) { // 可选
                channel.setDescription(NOTIFICATION_CHANNEL_DESCRIPTION);
            }

            NotificationManager manager = activity.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel); // 必须
        }
    }

    /**
     * Reads the app-wide switch only; the user can still block this app's channel while this
     * returns true.
     */
    public static boolean checkNotifySetting(Activity activity) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(activity);
        return manager.areNotificationsEnabled();
    }

    /**
     * Has to run on the activity's UI thread. Dismissing the dialog with back or an outside tap
     * presses neither button, so the listener is not called in that case.
     */
    public static void showPushAlert(Activity activity, AndroidLocalPushListener appAlertListener, String title, String message, String rightBtnTitle, String leftBtnTitle ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(rightBtnTitle ,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Settings are launched before the listener hears true.
                        jumpToNotificationSetting(activity);
                        appAlertListener.OnPushAlertClicked(true);
                    }
                });
        builder.setNegativeButton(leftBtnTitle,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        appAlertListener.OnPushAlertClicked(false);
                    }
                });
        builder.show();
    }

    // 跳转通知设置界面
    public static void jumpToNotificationSetting(Activity activity) {
        // Opens the per-app notification page aimed at this app's channel. The first two extras
        // use the platform keys, and the last two repeat the package and uid under plain string
        // keys.
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
            intent.putExtra("android.provider.extra.CHANNEL_ID", NOTIFICATION_CHANNEL_ID);
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            //出现异常则跳转到应用设置界面
            Intent intent = new Intent();
            // Reached when the first startActivity throws, for example when no screen handles that
            // action. It opens the app's general details page, and a failure here is not caught.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivity(intent);
        }
    }

    /**
     * cancelAllWork cancels every WorkManager request this app has enqueued, not only notification
     * jobs. Nothing is cancelled when no activity is current.
     */
    public static void removeAllLocalPush() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            WorkManager.getInstance(activity).cancelAllWork();
        }
    }

    /**
     * Never throws. Any exception from scheduling, such as a ParseException for a time that does
     * not match the pattern, is printed and dropped, so the caller gets no sign of failure.
     */
    public static void scheduleNotification(String push_title, String push_text, String push_id, String push_type, String push_time, String push_pic_path, String pic_id, String topic_id, String content_type) {
        try {
            scheduleNotificationInternal(push_title, push_text, push_id, push_type, push_time, push_pic_path, pic_id, topic_id, content_type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void scheduleNotificationInternal(String push_title, String push_text, String push_id, String push_type, String push_time, String push_pic_path, String pic_id, String topic_id, String content_type) throws ParseException {

        // 计算一个时间差
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        // The pattern has no seconds, and the time is read in the device's default time zone.
        Date nPushTime = sdf.parse(push_time);
        Date now = new Date();

        // Whole seconds, truncated toward zero: a time 90.5 s ahead gives 90, and a time less than
        // one second ahead gives 0.
        long delay = (nPushTime.getTime() - now.getTime())/1000;
        // Past times and a zero delay are skipped without scheduling anything. The delay also
        // becomes the request code, so two pushes with the same delay share one code.
        if (delay > 0) {
            Log.e("zcc_test", "scheduleNotification: " + push_time + "  delay: " + delay);
            // The worker hands this string to the launched activity as an extra. A null argument
            // appears as the text null.
            String push_copy = String.format("push_id=%s&push_type=%s&pic_id=%s&push_time=%s&topic_id=%s&content_type=%s", push_id, push_type, pic_id, push_time, topic_id, content_type);

            // 入参
            Data inputData = new Data.Builder()
                    .putString(PUSH_TITLE_KEY, push_title)
                    .putString(PUSH_TEXT_KEY, push_text)
                    .putString(PUSH_IMAGE_PATH_KEY, push_pic_path)
                    .putString(PUSH_TIME_KEY, push_time)
                    .putString(PUSH_UNITY_PARA_KEY, push_copy)
                    .putInt(PUSH_REQUEST_CODE_KEY, (int) delay)
                    .build();

            // 构建WorkRequest任务
            // The tag is the push_time string, which the worker also uses as the notification tag.
            WorkRequest workRequest = new OneTimeWorkRequest.Builder(LocalPushWorker.class)
                    .setInitialDelay(delay, TimeUnit.SECONDS)
                    .setInputData(inputData)
                    .addTag(push_time)
                    .build();

            // 提交任务
            Activity activity = UnityPlayer.currentActivity;
            // Without a current activity the request is built but not enqueued, and nothing
            // reports this.
            if (activity != null) {
                WorkManager.getInstance(activity).enqueue(workRequest);
            }
        }
    }
}
