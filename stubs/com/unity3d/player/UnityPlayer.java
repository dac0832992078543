/*
 * Stand-in for the Unity engine's player view (Unity is not served): a plain view that, made with
 * the activity, sets currentActivity as the engine's player does. The engine's rendering and its
 * pause, resume, start and stop are not rebuilt.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    /**
     * These lifecycle methods do nothing, unlike Unity's player, which pauses and resumes the
     * engine in them.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }
}
