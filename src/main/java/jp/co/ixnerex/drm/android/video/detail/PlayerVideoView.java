/*
 * Video view that throttles rapid seeks by pausing playback and resuming it once seeking settles.
 * A seek made while playing, within the minimum interval of the previous seek, pauses the player
 * and marks playback as pending. A background thread started by each constructor checks the
 * pending flag; once the interval has passed since the last seek, it posts a restart to the main
 * thread. The thread stops looping after release. When the progress limiter pauses for a buffer
 * overrun, it shows the controller and drops any pending restart.
 */
package jp.co.ixnerex.drm.android.video.detail;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import jp.co.ixnerex.drm.android.video.VideoView_withProgressLimiter;

public class PlayerVideoView extends VideoView_withProgressLimiter {
	private static final long DEFAULT_MSEC_MIN_SEEK_INTERVAL = 500;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private long mMsecLastSeekTo;
	private long mMsecMinSeekInterval = DEFAULT_MSEC_MIN_SEEK_INTERVAL;
	private final ProgressLimiter mProgressLimiter;
	private boolean mSeekPendingPlay;
	/**
	 * Volatile because the resumer thread reads it to decide when to stop.
	 */
	private volatile boolean mReleased;

	public PlayerVideoView(Context context) {
		super(context);
		mSeekPendingPlay = false;
		initTask();
	}

	public PlayerVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSeekPendingPlay = false;
		initTask();
	}

	public PlayerVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mSeekPendingPlay = false;
		initTask();
	}

	{
		mProgressLimiter = new ProgressLimiter(this, mHandler) {
			@Override
			public void pauseByBufferOverRun() {
				super.pauseByBufferOverRun();
				showMediaController(0);
				mSeekPendingPlay = false;
			}
		};
	}

	private void initTask() {
		new Thread(mResumer).start();
	}

	@Override
	public void release() {
		mReleased = true;
		super.release();
	}

	@Override
	protected ProgressLimiter getProgressLimiter() {
		return mProgressLimiter;
	}

	public void setMsecMinSeekInterval(long v) {
		mMsecMinSeekInterval = v;
	}

	private long getElapsedFromLastSeekTo() {
		return System.currentTimeMillis() - mMsecLastSeekTo;
	}

	private void setSeekPendingPlay() {
		if(!isPlaying()) {
			return;
		}
		pause();
		if(!isPlaying()) {
			// Play is marked pending only if the pause actually stopped playback.
			mSeekPendingPlay = true; // pause has succeeded
		}
	}

	private final Runnable mResumeSeekPendingPlay = new Runnable() {
		@Override
		public void run() {
			resumeSeekPendingPlay();
		}
	};

	private void resumeSeekPendingPlay() {
		if(!mSeekPendingPlay) {
			return;
		}
		mSeekPendingPlay = false;
		if(!isPlaying()) {
			start();
			showMediaController();
			if(!isPlaying()) {
				// The flag is set again so the next resumer pass tries to start again.
				mSeekPendingPlay = true; // start has not taken effect; retry later
			}
		}
	}

	@Override
	public void setVideoPath(String path) {
		super.setVideoPath(path);
		reset();
	}

	@Override
	public void setVideoURI(Uri uri) {
		super.setVideoURI(uri);
		reset();
	}

	private void reset() {
		// Backdates the last seek by one interval so the first seek on a new source is not
		// throttled. With 500 ms, elapsed is 500, which is not below 500.
		mMsecLastSeekTo = System.currentTimeMillis() - mMsecMinSeekInterval;
		mSeekPendingPlay = false;
	}

	@Override
	public void seekTo(int msec) {
		// Example with 500 ms: seeks at 0 ms and 200 ms while playing. The second pauses and marks
		// pending, and the resumer restarts play at about 700 ms unless another seek moves the
		// mark.
		if(!mSeekPendingPlay
				&& isPlaying() && getElapsedFromLastSeekTo() < mMsecMinSeekInterval) {
			setSeekPendingPlay();
		}
		mMsecLastSeekTo = System.currentTimeMillis();
		super.seekTo(msec);
	}

	/**
	 * Normally sleeps one interval, or 500 ms when the interval is 0. While a restart is pending
	 * it sleeps only the remaining time, e.g. 180 ms when 320 of 500 ms have passed.
	 */
	private void resumerLoop() {
		while(!mReleased) {
			long millis = mMsecMinSeekInterval;
			if(millis == 0) {
				millis = DEFAULT_MSEC_MIN_SEEK_INTERVAL;
			}
			if(mSeekPendingPlay) {
				final long elapsed = getElapsedFromLastSeekTo();
				final long interval = mMsecMinSeekInterval;
				if(elapsed >= interval) {
					mHandler.post(mResumeSeekPendingPlay);
				} else {
					millis = interval - elapsed;
				}
			}
			try {
				Thread.sleep(millis);
			} catch(InterruptedException e) {
			}
		}
	}

	private final Runnable mResumer = new Runnable() {
		@Override
		public void run() {
			resumerLoop();
		}
	};
}
