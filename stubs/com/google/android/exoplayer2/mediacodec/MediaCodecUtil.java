/* Stand-in for ExoPlayer 2 (API of 2.8.x, served by no registry here): answers the device's first decoder for a MIME type from MediaCodecList. */
package com.google.android.exoplayer2.mediacodec;

import android.media.MediaCodecList;

public final class MediaCodecUtil {
    private MediaCodecUtil() {}

    public static class DecoderQueryException extends Exception {
        DecoderQueryException(Throwable cause) {
            super(cause);
        }
    }

    public static MediaCodecInfo getDecoderInfo(String mimeType, boolean secure) throws DecoderQueryException {
        try {
            for (android.media.MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (info.isEncoder()) continue;
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        return new MediaCodecInfo(info.getName());
                    }
                }
            }
            return null;
        } catch (RuntimeException e) {
            throw new DecoderQueryException(e);
        }
    }
}
