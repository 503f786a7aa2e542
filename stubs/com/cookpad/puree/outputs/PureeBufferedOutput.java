/*
 * Replacement for Puree (cookpad, not served by any registry here): an output that buffers logs and
 * flushes them in batches on the logger's executor, every flush interval. A batch that succeeds is
 * dropped; one that fails is kept for the next flush until its retries are spent.
 */
package com.cookpad.puree.outputs;

import com.cookpad.puree.async.AsyncResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class PureeBufferedOutput {
    private final List<String> buffer = new ArrayList<>();
    private OutputConfiguration conf;
    private int retries;
    private boolean flushing;

    public OutputConfiguration configure(OutputConfiguration conf) {
        return conf;
    }

    public abstract void emit(List<String> logs, AsyncResult result);

    public abstract String type();

    /** Called once by the logger: reads the configuration and starts the periodic flush. */
    public void initialize(ScheduledExecutorService executor) {
        conf = configure(new OutputConfiguration());
        executor.scheduleWithFixedDelay(this::flush, conf.flushIntervalMillis, conf.flushIntervalMillis, TimeUnit.MILLISECONDS);
    }

    public synchronized void receive(String log) {
        buffer.add(log);
    }

    synchronized void flush() {
        if (flushing || buffer.isEmpty()) {
            return;
        }
        flushing = true;
        final List<String> batch = new ArrayList<>(buffer.subList(0, Math.min(conf.logsPerRequest, buffer.size())));
        emit(batch, new AsyncResult() {
            private boolean done;

            @Override
            public void success() {
                finish(batch, true);
            }

            @Override
            public void fail() {
                finish(batch, false);
            }

            private void finish(List<String> logs, boolean sent) {
                synchronized (PureeBufferedOutput.this) {
                    if (done) {
                        return;
                    }
                    done = true;
                    flushing = false;
                    if (sent || ++retries > conf.maxRetryCount) {
                        buffer.subList(0, logs.size()).clear();
                        retries = 0;
                    }
                }
            }
        });
    }
}
