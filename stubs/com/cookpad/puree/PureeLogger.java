/* Replacement for Puree: serializes each log and hands it to the outputs registered for its class. */
package com.cookpad.puree;

import com.cookpad.puree.outputs.PureeBufferedOutput;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PureeLogger {
    private final PureeSerializer serializer;
    private final Map<Class<?>, List<PureeBufferedOutput>> outputs;

    PureeLogger(PureeSerializer serializer, Map<Class<?>, List<PureeBufferedOutput>> outputs) {
        this.serializer = serializer;
        this.outputs = outputs;
    }

    public void send(Object log) {
        String text = serializer.serialize(log);
        if (text == null) {
            return;
        }
        for (PureeBufferedOutput output : outputs.getOrDefault(log.getClass(), Collections.emptyList())) {
            output.receive(text);
        }
    }
}
