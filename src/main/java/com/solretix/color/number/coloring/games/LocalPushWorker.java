/*
 * Runs as the WorkManager job that LocalPushUtil enqueues, and posts the notification once its
 * delay has passed. doWork passes the job's input data to pushNow. pushNow uses the app icon, an
 * intent that reopens the game activity carrying the query string, and an optional big picture
 * from the stored file path. The notification is posted with the push time as its tag and 0 as its
 * ID, so a second push for the same time replaces the first.
 */
package com.solretix.color.number.coloring.games;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class LocalPushWorker extends Worker {
    public LocalPushWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    private void pushNow(Data inputData) {
        // Displays the notification
        Context context = getApplicationContext();
        if (context == null) {
            return;
        }

        // 这里获取默认的icon
        PackageManager pm = context.getPackageManager();
        int smallIconId;
        try {
            // The app icon from ApplicationInfo becomes the small icon. If the package lookup
            // fails, nothing is posted.
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            smallIconId = info.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // The class name is built from the app package name, so that name must equal this Java
        // package for a tap to reach UnityPlayerActivity.
        Intent intent = new Intent();
        // 点击跳转
        intent.setClassName(context, context.getPackageName() + ".UnityPlayerActivity");
        intent.putExtra(LocalPushUtil.PUSH_UNITY_PARA_KEY, inputData.getString(LocalPushUtil.PUSH_UNITY_PARA_KEY));

        // PendingIntents with the same request code and an equal intent count as one, and
        // FLAG_UPDATE_CURRENT then replaces the earlier extra. FLAG_IMMUTABLE is required when
        // targeting Android 12 or later.
        PendingIntent contentIntent = PendingIntent.getActivity(context, inputData.getInt(LocalPushUtil.PUSH_REQUEST_CODE_KEY, 0),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 通过Notification构造器来生成Notification
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setContentIntent(contentIntent)
                .setChannelId(LocalPushUtil.NOTIFICATION_CHANNEL_ID)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(smallIconId)
                .setContentTitle(inputData.getString(LocalPushUtil.PUSH_TITLE_KEY))
                .setContentText(inputData.getString(LocalPushUtil.PUSH_TEXT_KEY));

        // 有图片时显示大图
        String imageStr = inputData.getString(LocalPushUtil.PUSH_IMAGE_PATH_KEY);
        // The file is decoded when the job runs, so it has to still exist then.
        if (imageStr != null && !imageStr.isEmpty()) {
            Bitmap largeBitMap = BitmapFactory.decodeFile(imageStr);
            builder.setLargeIcon(largeBitMap)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(largeBitMap));
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(inputData.getString(LocalPushUtil.PUSH_TIME_KEY),0,builder.build());
    }

    @NonNull
    @Override
    public Result doWork() {
        Data inputData = getInputData();
        pushNow(inputData);
        // Success is returned even when pushNow posted nothing, so WorkManager does not retry the
        // job.
        return Result.success();
    }
}
