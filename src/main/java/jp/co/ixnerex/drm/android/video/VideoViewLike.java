/*
 * Common contract that lets player code drive either a plain VideoView, through VideoViewWrapper,
 * or VideoView_withProgressLimiter, which implements it directly, with the same listener, source,
 * controller and lifecycle calls.
 */
package jp.co.ixnerex.drm.android.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;

import jp.co.ixnerex.drm.android.MediaSourceInfo;

/**
 * VideoView 相当のコンポーネントが最低限持つメソッドを定義したインターフェース。
 */
public interface VideoViewLike {
    void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener);
    void setOnErrorListener(MediaPlayer.OnErrorListener l);
    void setVideoURI(Uri uri);
    View getView();
    MediaController.MediaPlayerControl getMediaPlayerControl();

    /**
     * Responsible for releasing all resources.
     */
    void release();

    void setOnPreparedListener(MediaPlayer.OnPreparedListener l);

    void setMediaController(MediaController mediaController);

    /**
     * VideoViewWrapper ignores this; VideoView_withProgressLimiter resets its limiter from info.
     */
    void setShowBuffering(final MediaSourceInfo info,
                          boolean showController);
}
