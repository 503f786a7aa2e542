/*
 * Stops playback from running past the part of a progressively fetched source that is already
 * cached. reset() takes a snapshot of the source's progressive cache. While the inspection timer
 * is installed, it ticks every 500 ms on the timer's own thread and, while the cache is not full,
 * posts a check to the handler. The check clamps the current position to the duration times
 * getBiassedRatio(); if it had to clamp, it pauses and seeks back to that limit. With no cache, or
 * once the file is full, positions pass through unchanged.
 */
package jp.co.ixnerex.drm.android.video.detail;

import android.os.Handler;
import android.os.Looper;
import android.widget.MediaController;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.ixnerex.drm.android.MediaSourceInfo;
import jp.co.ixnerex.toolbox.util.TbLog;

/**
 * <p>プログレッシブ再生の逐次取得範囲を超える再生位置に移動できないようにする。</p>
 */
public class ProgressLimiter {

    private final TbLog mLog = TbLog.from("ProgressLimiter", this);

    private final MediaController.MediaPlayerControl control;
    private final Handler handler;
    private Timer mTimer;
    private MediaSourceInfo.ProgressiveCache mProgressiveCache;

    /**
     * A null handler falls back to one on the main looper, so the position check and the pause and
     * seek then run on the main thread.
     */
    ProgressLimiter(MediaController.MediaPlayerControl control, Handler handler) {
        this.control = control;
        this.handler = (handler == null) ? new Handler(Looper.getMainLooper()) : handler; 
    }
    
    public ProgressLimiter(MediaController.MediaPlayerControl control) {
        this(control, null);
    }

    public void reset(MediaSourceInfo mediaSource) {
        // A null source leaves no cache, which turns off both the timer checks and position
        // clamping.
        mProgressiveCache = (mediaSource == null) ? null : new MediaSourceInfo.ProgressiveCache(mediaSource);
        if (mProgressiveCache != null) {
            mLog.d("contentPosition=" + mProgressiveCache.source.contentPosition);
            mLog.d("contentLength=" + mProgressiveCache.source.contentLength);
            mLog.d("ProgressiveCache.isFileFull(): " + mProgressiveCache.isFileFull());
            mLog.d("ProgressiveCache.getRatio(): " + mProgressiveCache.getRatio());
        }
    }

    public BufferingPresenter decorate(BufferingPresenter presenter) {
        return BufferingPresenterFactory.make(mProgressiveCache, presenter);
    }

    public void uninstallInspectionTimer() {
        if (mTimer != null) mTimer.cancel();
        mTimer = null;
    }

    public void installInspectionTimer() {
        // Calling this while a timer exists does nothing, so at most one timer runs; its first
        // check fires 500 ms after install.
        if (mTimer == null) {
            mTimer = newTimer(500);
        }
    }

    private Timer newTimer(int period) {
        Timer timer = new Timer();
        TimerTask task = newTimerTask();
        timer.schedule(task, period, period);
        return timer;
    }

    private TimerTask newTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                postInspection();
            }
        };
    }

    // called on the timer thread
    void postInspection() {
        // Read once into a local so the null check, the full check and the post all use the same
        // cache even if reset() replaces the field in between.
        MediaSourceInfo.ProgressiveCache progressiveCache = mProgressiveCache;
        if (progressiveCache == null) return;
        if (progressiveCache.isFileFull()) return;
        handler.post(mPauseIfBufferOverRun);
    }

    private final Runnable mPauseIfBufferOverRun = new Runnable() {
        @Override
        public void run() {
            try {
                inspectAndCorrect();
            } catch (IllegalStateException e) {
                mLog.w("catch: ", e);
            }
        }
    };

    private void inspectAndCorrect() {
        int pos = control.getCurrentPosition();
        int corrected = getCorrectPosition(pos);
        if (pos == corrected) return;
        pauseByBufferOverRun();
        control.seekTo(corrected);
    }

    public void pauseByBufferOverRun() {
        mLog.i("pauseByBufferOverRun()");
        control.pause();
    }

    public int getCorrectPosition(int position) {
        if (mProgressiveCache == null) return position;
        if (mProgressiveCache.isFileFull()) return position;
        int duration = control.getDuration();
        if (duration <= 0) return position;
        double ratio = mProgressiveCache.getBiassedRatio();
        // Example: a duration of 600000 ms and a ratio of 0.5 give a limit of 300000, so 400000
        // becomes 300000 while 100000 is returned as is.
        return Math.min(position, (int) (duration * ratio));
    }

}
