/* Stand-in for a Firebase Performance trace: logs its start, attributes and stop. */
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Trace {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private long startedAt;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
        Log.i("Performance", "start " + name);
    }

    /**
     * Keeps every attribute; Firebase allows five per trace and limits their lengths.
     */
    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public void stop() {
        Log.i("Performance", "stop " + name + " " + attributes + " "
                + (SystemClock.elapsedRealtime() - startedAt) + "ms");
    }
}
