/*
 * Media controller that wraps the seek bar, fast-forward and rewind listeners of
 * android.widget.MediaController. Setup reads each private listener field by reflection, keeps the
 * framework's listener, and installs a wrapper that delegates to it. Dragging the seek bar pauses
 * a playing player and starts it again when the drag ends. Fast-forward and rewind share one
 * timestamp, so a click within 400 ms of the last accepted one of either kind is dropped. The
 * fields are replaced in order, and any exception stops the replacement there, leaving that field
 * and the later ones as the framework set them.
 */
package jp.co.ixnerex.drm.android.video.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;
import android.widget.SeekBar;

import java.lang.reflect.Field;

import jp.co.ixnerex.drm.android.video.MediaController_withFullScreenModel;

public class PlayerMediaController extends MediaController_withFullScreenModel {
	private SeekBar.OnSeekBarChangeListener	mSBCL;
	private View.OnClickListener	mFfwdListener;
	private View.OnClickListener	mRewListener;
	/**
	 * Kept from setMediaPlayer so the seek wrapper can pause and restart playback.
	 */
	private MediaPlayerControl		mPlayer;

	private final long			MIN_SEEK_INTERVAL = 400L;
	/**
	 * Starts at construction time, so a fast-forward or rewind click within 400 ms of creating the
	 * controller is also dropped.
	 */
	private long				mTmLastFFwdRew = System.currentTimeMillis();

	public PlayerMediaController ( Context context, boolean useFastForward ) {
		super ( context, useFastForward );
		setup();
	}

	public PlayerMediaController ( Context context, AttributeSet attrs ) {
		super ( context, attrs );
		setup();
	}

	public PlayerMediaController ( Context context ) {
		super ( context );
		setup();
	}

	@Override
	public void setMediaPlayer ( MediaPlayerControl player ) {
		super.setMediaPlayer ( player );
		mPlayer = player;
	}

	private void setup () {
		/* OnSeekBarChangeListener */
		SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener () {
			// Records whether a drag interrupted playback, so only that case restarts the player
			// when the drag ends.
			boolean mLastPlaying;

			@Override
			public void onProgressChanged ( SeekBar seekBar, int progress, boolean fromUser ) {
				if ( mSBCL != null ) {
					mSBCL.onProgressChanged(seekBar, progress, fromUser);
				}
			}

			@Override
			public void onStartTrackingTouch ( SeekBar seekBar ) {
				if ( mSBCL != null ) {
					mSBCL.onStartTrackingTouch(seekBar);
				}
				mLastPlaying = mPlayer.isPlaying();
				if ( mLastPlaying ) {
					mPlayer.pause();
				}
			}

			@Override
			public void onStopTrackingTouch ( SeekBar seekBar ) {
				if ( mLastPlaying ) {
					mLastPlaying = false;
					mPlayer.start();
				}
				if ( mSBCL != null ) {
					mSBCL.onStopTrackingTouch(seekBar);
				}
			}
		};

		/* FFwd */
		View.OnClickListener ffwdListener = new View.OnClickListener () {
			@Override
			public void onClick ( View v ) {
				if ( mFfwdListener == null ) {
					return;
				}

				long cur = System.currentTimeMillis();
				// Example: the last accepted click was at 1000 ms. A click at 1300 is 300 ms later
				// and is dropped; a click at 1400 is accepted and becomes the new mark.
				if ( cur - mTmLastFFwdRew >= MIN_SEEK_INTERVAL ) {
					mTmLastFFwdRew = cur;
					mFfwdListener.onClick(v);
				}
			}
		};

		/* Rew */
		View.OnClickListener rewListener = new View.OnClickListener () {
			@Override
			public void onClick ( View v ) {
				if ( mRewListener == null ) {
					return;
				}

				long cur = System.currentTimeMillis();
				if ( cur - mTmLastFFwdRew >= MIN_SEEK_INTERVAL ) {
					mTmLastFFwdRew = cur;
					mRewListener.onClick(v);
				}
			}
		};

		try {
			/* OnSeekBarChangeListener */
			final Field	seekListenerField = MediaController.class.getDeclaredField("mSeekListener");
			seekListenerField.setAccessible(true);
			// Read before overwriting so the wrapper still forwards to the framework's own
			// listener.
			mSBCL = (SeekBar.OnSeekBarChangeListener)seekListenerField.get(this);
			seekListenerField.set(this, seekListener);

			/* FFwd */
			Field clickListenerField = MediaController.class.getDeclaredField("mFfwdListener");
			clickListenerField.setAccessible( true );
			mFfwdListener = (View.OnClickListener)clickListenerField.get( this );
			clickListenerField.set( this, ffwdListener );

			/* Rew */
			clickListenerField = MediaController.class.getDeclaredField("mRewListener");
			clickListenerField.setAccessible( true );
			mRewListener = (View.OnClickListener)clickListenerField.get( this );
			clickListenerField.set( this, rewListener );
		}
		catch ( NoSuchFieldException e ) {
		}
		catch ( SecurityException e ) {
		}
		catch ( IllegalAccessException e ) {
		}
		catch ( IllegalArgumentException e ) {
		} catch ( NullPointerException e ) {
		}
	}
}
