/*
 * Declares an abstract class whose single static method has an empty body.
 */
package com.solretix.color.number.coloring.games;

public abstract class NotificationChannelSupport {
    public static void prepareChannelSupport()
    {
    }
}
