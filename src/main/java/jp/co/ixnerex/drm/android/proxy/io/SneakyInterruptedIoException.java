package jp.co.ixnerex.drm.android.proxy.io;

import java.io.IOException;

/**
 * An IOException that reports thread interruption, so code that only declares IOException can pass
 * it up.
 */
public class SneakyInterruptedIoException extends IOException {

    public SneakyInterruptedIoException() {
        super("SneakyInterrupted");
    }

    public SneakyInterruptedIoException(String message) {
        super(message);
    }

    /**
     * Check interrupted flag and sleep.
     *
     * Sleeps shorter than 5 milliseconds are reduced to 0.
     *
     * @throws SneakyInterruptedIoException
     *  When the current thread was interrupted.
     */
    public static void sleepOrThrow(long millis) throws SneakyInterruptedIoException {
        throwIf();

        if (millis < 5L) {
            millis = 0L;
        }

        // Restores the interrupt flag that the catch clears, so the following throwIf turns it
        // into this exception.
        try { Thread.sleep(millis); } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        throwIf();
    }

    public static void throwIf() throws SneakyInterruptedIoException {
        if (Thread.currentThread().isInterrupted()) {
            throw new SneakyInterruptedIoException();
        }
    }

}
