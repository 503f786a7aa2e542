/* Replacement for Puree: how often an output flushes, how many logs a batch holds, how often a batch is retried. */
package com.cookpad.puree.outputs;

public class OutputConfiguration {
    long flushIntervalMillis = 2 * 60 * 1000;
    int logsPerRequest = 100;
    int maxRetryCount = 5;

    public void setFlushIntervalMillis(long flushIntervalMillis) {
        this.flushIntervalMillis = flushIntervalMillis;
    }

    public void setLogsPerRequest(int logsPerRequest) {
        this.logsPerRequest = logsPerRequest;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }
}
