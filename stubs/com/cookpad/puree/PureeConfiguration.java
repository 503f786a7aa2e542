/* Replacement for Puree: which outputs take which log classes, and the executor that flushes them. */
package com.cookpad.puree;

import android.content.Context;
import android.util.Log;

import com.cookpad.puree.outputs.PureeBufferedOutput;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class PureeConfiguration {
    private final PureeSerializer serializer;
    private final Map<Class<?>, List<PureeBufferedOutput>> outputs;
    private final ScheduledExecutorService executor;

    private PureeConfiguration(Builder builder) {
        serializer = builder.serializer;
        outputs = builder.outputs;
        executor = builder.executor != null ? builder.executor : Executors.newScheduledThreadPool(1);
    }

    public void printMapping() {
        for (Map.Entry<Class<?>, List<PureeBufferedOutput>> entry : outputs.entrySet()) {
            for (PureeBufferedOutput output : entry.getValue()) {
                Log.i("Puree", entry.getKey().getName() + " -> " + output.type());
            }
        }
    }

    public PureeLogger createPureeLogger() {
        List<PureeBufferedOutput> started = new ArrayList<>();
        for (List<PureeBufferedOutput> list : outputs.values()) {
            for (PureeBufferedOutput output : list) {
                if (!started.contains(output)) {
                    output.initialize(executor);
                    started.add(output);
                }
            }
        }
        return new PureeLogger(serializer, outputs);
    }

    public static class Builder {
        private PureeSerializer serializer;
        private ScheduledExecutorService executor;
        private final Map<Class<?>, List<PureeBufferedOutput>> outputs = new LinkedHashMap<>();

        /**
         * This stub ignores the context and opens no log storage. Puree's own builder keeps the
         * context to open its SQLite log storage; here each output holds its logs in memory
         * instead.
         */
        public Builder(Context context) {
        }

        public Builder pureeSerializer(PureeSerializer serializer) {
            this.serializer = serializer;
            return this;
        }

        public Builder executor(ScheduledExecutorService executor) {
            this.executor = executor;
            return this;
        }

        public Builder register(Class<?> logClass, PureeBufferedOutput output) {
            outputs.computeIfAbsent(logClass, key -> new ArrayList<>()).add(output);
            return this;
        }

        public PureeConfiguration build() {
            return new PureeConfiguration(this);
        }
    }
}
