/*
 * Records HDMI connection state from plug broadcasts in HdmiRegistry's shared preferences. Each
 * supported broadcast is an HdmiEvent that gives its action and how to read the in-use state from
 * the extras. newIntentFilter subscribes to all of these actions. onReceive picks the event whose
 * action matches and writes the boolean only when it differs from the stored value.
 */
package jp.co.ixnerex.drm.android.os.hdmi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class HdmiBroadcastReceiver extends BroadcastReceiver {
    /**
     * A fresh array is built on each call; the first event with a matching action wins.
     */
    private static HdmiEvent[] registeredEvents() {
        return new HdmiEvent[] {
                new AndroidHdmiEvent(),
                new SonyHdmiEvent()
        };
    }

    public static IntentFilter newIntentFilter() {
        IntentFilter res = new IntentFilter();

        for (HdmiEvent hdmiEvent : registeredEvents()) {
            res.addAction(hdmiEvent.action());
        }

        return res;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle e = intent.getExtras();
        // A broadcast without extras is ignored and leaves the stored state as it was.
        if (e == null) {
            return;
        }

        for (HdmiEvent hdmiEvent : registeredEvents()) {
            if (hdmiEvent.action().equals(action)) {
                HdmiRegistry hdmiRegistry = new HdmiRegistry(context);
                boolean inUse = hdmiEvent.isInUse(e);
                if (inUse != hdmiRegistry.isPluggedIn()) {
                    // commit writes synchronously and notifies registered preference listeners of
                    // the changed key.
                    hdmiRegistry.prefs.edit()
                        .putBoolean(HdmiRegistry.pluggedKey, inUse)
                        .commit();
                }

                return; // matched
            }
        }
    }

    interface HdmiEvent {
        String action();
        boolean isInUse(Bundle e);
    }

    static final class AndroidHdmiEvent implements HdmiEvent {
        private final String action = "android.intent.action.HDMI_PLUGGED";
        private final String stateKey = "state";

        @Override
        public final String action() {
            return this.action;
        }

        @Override
        public final boolean isInUse(Bundle e) {
            // A missing state extra reads as false, meaning not in use.
            return e.getBoolean(this.stateKey);
        }
    }

    static final class SonyHdmiEvent implements HdmiEvent {
        private final String action = "com.sonyericsson.intent.action.HDMI_EVENT";
        private final String extraKey = "com.sonyericsson.intent.extra.HDMI_STATE";
        private final String inUseValue = "HDMI_IN_USE";

        @Override
        public final String action() {
            return this.action;
        }

        @Override
        public final boolean isInUse(Bundle e) {
            // A missing extra gives null, which equalsIgnoreCase treats as not in use.
            return inUseValue.equalsIgnoreCase(e.getString(this.extraKey));
        }
    }
}
