/*
 * An abstract activity that plays a rights-protected video full screen. On each resume it asks a
 * lazily built facade to open the intent's data URI asynchronously. The sink handed to that facade
 * either starts a rights-acquisition activity, passes a playable URI to onRightsChecked, or routes
 * an error to a dialog listener. Once a URI arrives, a progress dialog is shown and the video view
 * loads it. onPrepared seeks to any pending resume position and removes the dialog, and completion
 * finishes the activity. The position is captured on pause and in saved state, and the facade is
 * closed on pause and on destroy.
 */
package jp.co.ixnerex.drm.android.video;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import jp.co.ixnerex.drm.android.pub.WsdAcquireRightsInteraction;
import jp.co.ixnerex.drm.android.pub.WsdVideoInteraction;
import jp.co.ixnerex.drm.android.video.detail.PlayerMediaController;
import jp.co.ixnerex.drm.android.video.detail.PlayerVideoView;
import jp.co.ixnerex.toolbox.net.TbConnectivityManager;
import jp.co.ixnerex.toolbox.util.TbLog;

public abstract class WsdBasicPlayerActivity extends Activity
		implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private final TbLog mLog = TbLog.from(this);

	/**
	 * Request code passed when the rights activity is started; onActivityResult hands only results
	 * with this code to the facade.
	 */
	protected static final int REQUEST_CODE_AcquireRights = 321001;

	/**
	 * Calls the Activity implementations directly through WsdBasicPlayerActivity.super. A subclass
	 * that overrides a lifecycle method can therefore reach the framework while skipping this
	 * class's override. Every lifecycle override below reaches the framework only through this
	 * delegater.
	 */
	public class SuperDelegater {
		public void onDestroy() {
			WsdBasicPlayerActivity.super.onDestroy();
		}

		public void onCreate(Bundle savedInstanceState) {
			WsdBasicPlayerActivity.super.onCreate(savedInstanceState);
		}

		public void onRestoreInstanceState(Bundle savedInstanceState) {
			WsdBasicPlayerActivity.super.onRestoreInstanceState(savedInstanceState);
		}

		public void onSaveInstanceState(Bundle outState) {
			WsdBasicPlayerActivity.super.onSaveInstanceState(outState);
		}

		public void onPause() {
			WsdBasicPlayerActivity.super.onPause();
		}

		public void onResume() {
			WsdBasicPlayerActivity.super.onResume();
		}

		public void onConfigurationChanged(Configuration newConfig) {
			WsdBasicPlayerActivity.super.onConfigurationChanged(newConfig);
		}

		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			WsdBasicPlayerActivity.super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private final SuperDelegater mSuper = new SuperDelegater();

	protected SuperDelegater superDelegater() {
		return mSuper;
	}

	/**
	 * Bound to the main looper so the delayed re-show in onConfigurationChanged runs on the UI
	 * thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * A ready-made sink. A rights request launches the activity class in klass for a result, with
	 * the start parameters added as extras. A checked URI starts playback, and an error is logged
	 * and then dispatched by ErrorSwitcher to a WsdBasicErrorListener bound to this activity.
	 */
	public class WsdSink implements WsdVideoInteraction.Sink {
		public final Class<?> klass;

		public WsdSink(Class<?> klass) {
			this.klass = klass;
		}

		@Override
		public void onAcquireRights(WsdAcquireRightsInteraction.StartParam param) {
			Intent it = new Intent(getApplicationContext(), klass);
			startActivityForResult(param.putExtra(it), REQUEST_CODE_AcquireRights);
		}

		@Override
		public void onRightsChecked(Uri uri) {
			WsdBasicPlayerActivity.this.onRightsChecked(uri);
		}

		@Override
		public void onError(final Exception e) {
			mLog.i("Sink.onError", e);
			new WsdVideoInteraction.ErrorSwitcher(new WsdBasicErrorListener(WsdBasicPlayerActivity.this)).apply(e);
		}
	}

	private WsdVideoInteraction.Facade mFacade;

	protected abstract WsdVideoInteraction.Sink getWsdSink();

	/**
	 * The facade is built on the first call, which is when getWsdSink is first asked for. The same
	 * instance is then reused, so the one closed in onPause is the one reopened in onResume.
	 */
	public WsdVideoInteraction.Facade getFacade() {
		if(mFacade == null) {
			mFacade = WsdVideoInteraction.newFacade(getApplicationContext(), getWsdSink());
		}
		return mFacade;
	}

	/**
	 * A non-null value is a position still waiting to be applied. Null means there is none, and
	 * the live player position is used instead.
	 */
	private MediaResumingPosition mResumingPos = new MediaResumingPosition();

	protected MediaResumingPosition getResumingPositionOrNull() {
		return mResumingPos;
	}

	protected void setResumingPosition(MediaResumingPosition v) {
		mResumingPos = v;
	}

	/**
	 * The pending position is cleared only when restoreTo reports success. A false result leaves
	 * it in place.
	 */
	protected void restoreResumingPositionToVideoView() {
		final MediaResumingPosition mpos = getResumingPositionOrNull();
		if(mpos != null && mpos.restoreTo(
				getApplicationContext(), getVideoViewLike().getMediaPlayerControl(), getMediaControllerWidget())) {
			setResumingPosition(null);
		}
	}

	/**
	 * A pending position wins over the player's own. A position restored from saved state but not
	 * yet applied is therefore saved again, and the player's not-yet-seeked position cannot
	 * replace it.
	 */
	protected MediaResumingPosition getResumingPositionOrFromVideoView() {
		final MediaResumingPosition mpos = getResumingPositionOrNull();
		return mpos == null ? MediaResumingPosition.from(getVideoViewLike().getMediaPlayerControl()) : mpos;
	}

	private MediaController mMediaController;

	public MediaController getMediaControllerWidget() {
		if(mMediaController == null) {
			mMediaController = new PlayerMediaController(this);
		}
		return mMediaController;
	}

	public VideoViewLike getVideoViewLike() {
		return VideoViewWrapper.castOrWrap(getVideoView());
	}

	private PlayerVideoView mVideoView;

	@Deprecated
	public VideoView getVideoView() {
		if(mVideoView == null) {
			mVideoView = new PlayerVideoView(this);
		}
		return mVideoView;
	}

	@Deprecated
	protected void closeVideoView() {
		if(mVideoView != null) {
			mVideoView.release();
		}
	}

	@Deprecated
	protected VideoView setupVideoView() {
		final MediaController mediaCtrl = getMediaControllerWidget();
		final VideoView videoView = getVideoView();
		if(mediaCtrl != null) {
			videoView.setMediaController(mediaCtrl);
		}
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		return videoView;
	}

	/**
	 * Attaches the media controller and registers this activity for prepared, completion and error
	 * events; onCreate calls it once, before the view is placed in the layout.
	 */
	protected VideoViewLike setupVideoViewLike() {
		final MediaController mediaCtrl = getMediaControllerWidget();
		final VideoViewLike videoView = getVideoViewLike();
		if(mediaCtrl != null) {
			videoView.setMediaController(mediaCtrl);
		}
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		return videoView;
	}

	protected FrameLayout createFrameLayout(View videoView) {
		// The video fills the frame, centred. The black background fills any letterbox area.
		videoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		final FrameLayout layout = new FrameLayout(this);
		layout.addView(videoView);
		layout.setBackgroundColor(Color.BLACK);
		return layout;
	}

	public void onRightsChecked(Uri uri) {
		mLog.d("onRightsChecked(): showing IDD_Progress");
		// The progress dialog stays up until onPrepared removes it.
		showDialog(VideoPlayerDialogs.DialogID.IDD_Progress);
		final VideoViewLike videoView = getVideoViewLike();
		// Buffering display is configured from the facade's source info before the URI is set, so
		// it applies to the new source from the start.
		videoView.setShowBuffering(getFacade().getMediaSourceInfo(), getFacade().isStreaming());
		videoView.setVideoURI(uri);
		videoView.getView().requestFocus();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		restoreResumingPositionToVideoView();
		// Cleared even when the restore above fails, so a position is applied at most once and is
		// not retried on a later prepare.
		setResumingPosition(null);
		removeDialog(VideoPlayerDialogs.DialogID.IDD_Progress);
		mLog.d("onPrepared(): removed IDD_Progress");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	/**
	 * Returning true marks the error as handled by the dialog shown. Returning false lets the
	 * framework handle it, and per MediaPlayer's contract the completion listener then runs, which
	 * here finishes the activity.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mLog.i("onError(): " + what + ", " + extra);
		// Checked first, so a stream that fails while offline shows the no-connection dialog
		// rather than the generic network-error one.
		if(getFacade().isStreaming() && !TbConnectivityManager.isConnected(this)) {
			showDialog(VideoPlayerDialogs.DialogID.IDD_NoNetworkConnection);
			return true;
		}
		if(getFacade().isNetworkErrorOccurred()) {
			showDialog(VideoPlayerDialogs.DialogID.IDD_NetworkErrorOccurred);
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Releases the player and closes the facade before the framework's onDestroy runs.
		getVideoViewLike().release();
		closeVideoView();
		getFacade().closeSilently();
		superDelegater().onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		superDelegater().onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final VideoViewLike videoView = setupVideoViewLike();
		final FrameLayout videoLayout = createFrameLayout(videoView.getView());
		setContentView(videoLayout);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		superDelegater().onRestoreInstanceState(savedInstanceState);
		getFacade().restoreInstanceState(savedInstanceState);
		// Replaces any pending position with the saved one; it is applied when playback is next
		// prepared.
		setResumingPosition(MediaResumingPosition.from(savedInstanceState));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		getResumingPositionOrFromVideoView().saveTo(outState);
		getFacade().saveInstanceState(outState);
		superDelegater().onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		// The position is captured before the player is paused and the facade closed. A later
		// onSaveInstanceState saves it, and the onPrepared after the next resume seeks back to it.
		setResumingPosition(getResumingPositionOrFromVideoView());
		getVideoViewLike().getMediaPlayerControl().pause();
		getFacade().closeSilently();
		superDelegater().onPause();
		getMediaControllerWidget().hide();
	}

	@Override
	protected void onResume() {
		superDelegater().onResume();
		mLog.d("onResume(): calling getFacade().openAsync()");
		// Reopened on every resume because onPause closed the facade.
		getFacade().openAsync(getIntent().getData());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mLog.d("onConfigurationChanged(): orientation=" + newConfig.orientation);
		final MediaController mediaCtrl = getMediaControllerWidget();
		// If the controller was visible, it is hidden across the configuration change and shown
		// again 200 ms later, after the framework has handled the new configuration.
		final boolean show = mediaCtrl != null && mediaCtrl.isShowing();
		if(show) {
			mediaCtrl.hide();
		}
		superDelegater().onConfigurationChanged(newConfig);
		if(show) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					final MediaController mediaCtrl = getMediaControllerWidget();
					if(mediaCtrl != null) {
						mediaCtrl.show();
					}
				}
			}, 200L);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		superDelegater().onActivityResult(requestCode, resultCode, data);

		if(requestCode == REQUEST_CODE_AcquireRights) {
			// A false result from the facade ends the activity instead of continuing playback.
			if(!getFacade().onAcquireRightsResult(resultCode, data)) {
				finish();
			}
		}
	}
}
