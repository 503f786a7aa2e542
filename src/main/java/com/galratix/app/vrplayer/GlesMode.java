/*
 * Stores and reads a flag in the private preferences of Unity's current activity, under
 * GLES_MODE_KEY. It defaults to false when the flag was never set.
 */
package com.galratix.app.vrplayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

public class GlesMode {

    static final String GLES_MODE_KEY = "enable_gles20";

    public static void SetGlesMode20(boolean enable) {
        Activity activity = UnityPlayer.currentActivity;

        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(GlesMode.GLES_MODE_KEY, enable);
        // apply saves the value in the background, but later reads in this process already see it.
        editor.apply();
    }

    public static boolean IsGlesMode20() {
        Activity activity = UnityPlayer.currentActivity;
        Context context = activity.getApplicationContext();

        return IsGlesMode20(context, activity);
    }

    public static boolean IsGlesMode20(Context context, Activity activity)
    {
        // getPreferences is scoped to that activity, so writer and reader must use the same
        // activity class.
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        return preferences.getBoolean(GlesMode.GLES_MODE_KEY, false);
    }
}
