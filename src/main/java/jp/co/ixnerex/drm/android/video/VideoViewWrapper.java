/*
 * Adapter that forwards source, controller and listener calls one-to-one to the wrapped VideoView
 * and exposes that same view both as the View and as the MediaPlayerControl. Its release and
 * setShowBuffering do nothing, so buffering limits come only from views that implement
 * VideoViewLike themselves.
 */
package jp.co.ixnerex.drm.android.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import jp.co.ixnerex.drm.android.MediaSourceInfo;

/**
 * VideoView を VideoViewLike に適合させるラッパ。
 */
class VideoViewWrapper
        implements VideoViewLike {
    final VideoView repr;

    /**
     * Views that already implement VideoViewLike, such as VideoView_withProgressLimiter, are
     * returned as they are so their own overrides stay in effect instead of being bypassed by a
     * wrapper.
     */
    static VideoViewLike castOrWrap(VideoView videoView) {
        if (videoView instanceof VideoViewLike)
            return (VideoViewLike) videoView;

        return new VideoViewWrapper(videoView);
    }

    VideoViewWrapper(VideoView wrapped) {
        this.repr = wrapped;
    }

    @Override
    public void setVideoURI(Uri uri) {
        this.repr.setVideoURI(uri);
    }

    @Override
    public View getView() {
        return this.repr;
    }

    @Override
    public MediaController.MediaPlayerControl getMediaPlayerControl() {
        return this.repr;
    }

    @Override
    public void setMediaController(MediaController controller) {
        this.repr.setMediaController(controller);
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        this.repr.setOnPreparedListener(l);
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        this.repr.setOnCompletionListener(l);
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        this.repr.setOnErrorListener(l);
    }

    @Override
    public void release() {
        // nop
    }

    @Override
    public void setShowBuffering(MediaSourceInfo info, boolean showController) {
        // nop
    }
}
