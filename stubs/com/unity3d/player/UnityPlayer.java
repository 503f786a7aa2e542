/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). The engine itself is
 * not rebuilt: this is a plain FrameLayout, and UnitySendMessage only logs what the app sends to
 * Unity's GameObjects.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    /** The activity the player was last created for, as the engine keeps it. */
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    /** Sends a message to a Unity GameObject: printed as one log line under the tag "Unity". */
    public static void UnitySendMessage(String gameObject, String method, String text) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + text + ")");
    }

    public void addViewToPlayer(View view, boolean bringToFront) {
        addView(view);
        if (bringToFront) {
            view.bringToFront();
        }
    }
}
