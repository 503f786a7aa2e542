/* Stand-in for ExoPlayer 2 (API of 2.8.x, served by no registry here): only the decoder initialization error. */
package com.google.android.exoplayer2.mediacodec;

public abstract class MediaCodecRenderer {
    public static class DecoderInitializationException extends Exception {
        public final String decoderName;

        public DecoderInitializationException(String message, String decoderName) {
            super(message);
            this.decoderName = decoderName;
        }
    }
}
