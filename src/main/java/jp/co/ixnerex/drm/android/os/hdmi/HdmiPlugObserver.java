/*
 * Base for code that reacts to HDMI plug changes. register attaches an internal preference
 * listener to a registry's preferences, which forwards plugged-key changes to onPlugStateChanged,
 * and unregister detaches that same listener.
 */
package jp.co.ixnerex.drm.android.os.hdmi;

public abstract class HdmiPlugObserver implements OnPlugStateChangedListener {
    private final HdmiRegistry.PlugStateListenerAdapter adapter = new HdmiRegistry.PlugStateListenerAdapter() {
        @Override
        public final void onPlugStateChanged(boolean plugged) {
            HdmiPlugObserver.this.onPlugStateChanged(plugged);
        }
    };

    public void register(HdmiRegistry registry) {
        registry.prefs.registerOnSharedPreferenceChangeListener(adapter);
    }

    public void unregister(HdmiRegistry registry) {
        registry.prefs.unregisterOnSharedPreferenceChangeListener(adapter);
    }

    @Override
    public abstract void onPlugStateChanged(boolean hdmiPlugged);
}
