/*
 * VideoView whose seeks and buffer percentage pass through a lazily created ProgressLimiter.
 * Setting a source installs the limiter's inspection timer and release removes it;
 * setShowBuffering resets the limiter for a new source and swaps in the presenter that
 * getBufferPercentage reads. When a seek is corrected, the limiter pauses playback and the
 * controller given to setMediaController is shown with no timeout.
 */
package jp.co.ixnerex.drm.android.video;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import jp.co.ixnerex.drm.android.MediaSourceInfo;
import jp.co.ixnerex.drm.android.video.detail.BufferingPresenter;
import jp.co.ixnerex.drm.android.video.detail.ProgressLimiter;

/**
 * バッファ済みのところまでしか、再生位置の移動を行わない機能を持った VideoView.<br/>
 * シーク位置を ProgressLimiter で補正する。<br/>
 */
public class VideoView_withProgressLimiter
        extends VideoView
        implements VideoViewLike {
    private ProgressLimiter mProgressLimiter;

    /**
     * Calls VideoView's own getBufferPercentage through super, since calling the override would
     * loop back into mBufferingPresenter.
     */
    protected class OriginalBufferingPresenter implements BufferingPresenter {
        @Override
        public int getBufferPercentage() {
            return VideoView_withProgressLimiter.super.getBufferPercentage();
        }
    }

    /**
     * Starts as the unmodified presenter, so the reported percentage equals VideoView's until
     * setShowBuffering replaces it.
     */
    private BufferingPresenter mBufferingPresenter
            = new OriginalBufferingPresenter();

    protected ProgressLimiter getProgressLimiter() {
        if (mProgressLimiter == null) {
            // The anonymous subclass adds one step to the limiter's pause: showMediaController(0)
            // keeps the bar on screen until it is hidden.
            mProgressLimiter = new ProgressLimiter(this) {
                @Override
                public void pauseByBufferOverRun() {
                    super.pauseByBufferOverRun();

                    VideoView_withProgressLimiter.this.showMediaController(0);
                }
            };
        }
        return mProgressLimiter;
    }

    /**
     * With showController false, decorate receives null instead of the original presenter.
     */
    @Override
    public void setShowBuffering(final MediaSourceInfo info, boolean showController) {
        // 各種パラメータをリセットする。
        getProgressLimiter().reset(info);

        // プログレスバーの制御を設定する。
        mBufferingPresenter = getProgressLimiter().decorate(showController ? new OriginalBufferingPresenter() : null);
    }

    @Override
    public void release() {
        getProgressLimiter().uninstallInspectionTimer();
    }

    public VideoView_withProgressLimiter(Context context) {
        super(context);
    }

    public VideoView_withProgressLimiter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView_withProgressLimiter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setVideoPath(String path) {
        super.setVideoPath(path);

        // Every new source installs the timer again; release is the only call here that removes
        // it.
        getProgressLimiter().installInspectionTimer();
    }

    @Override
    public void setVideoURI(Uri uri) {
        super.setVideoURI(uri);

        getProgressLimiter().installInspectionTimer();
    }

    /**
     * Kept so showMediaController can reach the controller after a corrected seek.
     */
    private MediaController mMediaController;
    @Override
    public void setMediaController(MediaController controller) {
        mMediaController = controller;

        super.setMediaController(controller);
    }

    protected void showMediaController() {
        if (mMediaController != null) {
            mMediaController.show();
        }
    }

    protected void showMediaController(int timeout) {
        if (mMediaController != null) {
            mMediaController.show(timeout);
        }
    }

    @Override
    public int getBufferPercentage() {
        return mBufferingPresenter.getBufferPercentage();
    }

    /**
     * 対象をシークする。<br/>
     * 補正後の位置が指定と異なる場合は、バッファ超過として一時停止させる。
     */
    @Override
    public void seekTo(int msec) {
        // Example: if the limiter corrects 50000 to 30000, playback pauses, the bar appears and
        // the seek goes to 30000; an unchanged value seeks directly.
        int correctMsec = getProgressLimiter().getCorrectPosition(msec);
        if (correctMsec != msec) {
            getProgressLimiter().pauseByBufferOverRun();
        }
        super.seekTo(correctMsec);
    }

    @Override
    public MediaController.MediaPlayerControl getMediaPlayerControl() {
        return this;
    }

    @Override
    public View getView() {
        return this;
    }
}
