/*
 * Wraps the NotificationChannel constructor; callers must check for API 26 or later first.
 */
package com.solretix.color.number.coloring.games;

import android.app.NotificationChannel;

public abstract class NotificationChannelFactory {
    public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
