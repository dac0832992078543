/*
 * Callbacks for BaseApplication's activity events: main-activity starts and stops, other
 * activities by class name, and switches between foreground and background.
 */
package com.beldevel.base;

/**
 * Receives BaseApplication's lifecycle events, always on its worker thread.
 */
public interface ILifecycleListener {
    void onMainActivityFirstStart();

    void onMainActivityStart();

    void onMainActivityStop();

    void onAdActivityStart(String name);

    void onAdActivityStop(String name);

    void onApplicationFromBackgroundToForeground(boolean isMainActivity);

    void onApplicationFromForegroundToBackground(boolean isMainActivity);
}
