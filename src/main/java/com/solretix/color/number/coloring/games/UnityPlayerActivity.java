/*
 * Extends the Unity player activity and records the most recently created instance in a static
 * field. Start, resume, pause and stop are forwarded to mUnityPlayer when it is not null.
 */
package com.solretix.color.number.coloring.games;

import android.os.Bundle;
import android.util.Log;

public class UnityPlayerActivity extends com.unity3d.player.UnityPlayerActivity{
    public static UnityPlayerActivity currentActivity = null;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Overwritten on each onCreate. LocalPushUtil reads UnityPlayer.currentActivity, not this
        // field.
        currentActivity = this;
        Log.e("zcc", "UnityPlayerActivity onCreate");
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(mUnityPlayer!=null) mUnityPlayer.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(mUnityPlayer!=null) mUnityPlayer.onResume();
    }
    @Override
    protected void onStart() {
        super.onStart();
        if(mUnityPlayer!=null) mUnityPlayer.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
        if(mUnityPlayer!=null) mUnityPlayer.onStop();
    }
}
