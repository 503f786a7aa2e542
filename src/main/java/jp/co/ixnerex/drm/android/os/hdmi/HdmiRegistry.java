/*
 * Stores whether HDMI is plugged in as one boolean in private shared preferences, false until a
 * broadcast has been recorded. Receiver and observers share it through this class's package-level
 * key and prefs field.
 */
package jp.co.ixnerex.drm.android.os.hdmi;

import android.content.Context;
import android.content.SharedPreferences;

public class HdmiRegistry {
    static String pluggedKey = "hdmi_plugged";

    private static String prefsName = "jp.co.ixnerex.drm.os";

    final SharedPreferences prefs;

    public HdmiRegistry(Context context) {
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    private static boolean readPlugged(SharedPreferences prefs) {
        return prefs.getBoolean(pluggedKey, false);
    }

    public boolean isPluggedIn() {
        return readPlugged(this.prefs);
    }

    abstract static class PlugStateListenerAdapter
            implements SharedPreferences.OnSharedPreferenceChangeListener, OnPlugStateChangedListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Changes to other keys in the same preferences file are ignored; the value is read
            // back from prefs rather than passed in.
            if (pluggedKey.equals(key)) {
                onPlugStateChanged(readPlugged(prefs));
            }
        }
    }
}
