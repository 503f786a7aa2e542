/*
 * Singleton reader for app preferences kept in a private SharedPreferences file named after the
 * package with ".v2.playerprefs" appended.
 */
package com.galratix.app.vrplayer;

import android.content.Context;
import android.content.SharedPreferences;

public class PlayerPrefsUtil {
    private SharedPreferences mPreferences;
    /**
     * Created once, so the context from the first getInstance call is kept and later contexts are
     * ignored.
     */
    private static PlayerPrefsUtil Instance;
    private static final String PREFS_KEY_WIFI_DOWNLOAD = "wifidownload";
    private final Context mContext;

    private PlayerPrefsUtil(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(mContext.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
    }

    public static synchronized PlayerPrefsUtil getInstance(Context context) {
        if (Instance == null) {
            Instance = new PlayerPrefsUtil(context);
        }
        return Instance;
    }

    public boolean isOnlyUseWifiDownload(){
        // Stored as an int: a missing key defaults to 1 and reads as true, while any other value,
        // such as 0, reads as false.
        return this.mPreferences.getInt(PREFS_KEY_WIFI_DOWNLOAD, 1) == 1;
    }
}
