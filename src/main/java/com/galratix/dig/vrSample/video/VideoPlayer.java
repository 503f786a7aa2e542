/*
 * Wraps an ExoPlayer that streams HLS content onto a Surface. The constructor builds the player
 * with adaptive track selection fed by one bandwidth meter and a handler on the calling thread,
 * and registers this object for player and video-size events. Play builds an HLS source that uses
 * the same meter, attaches a load listener that only logs, and prepares the player. setSurface
 * attaches the output and sets play-when-ready, so frames appear only after both calls. Size
 * reports are kept in _width and _height, and the other player callbacks do nothing.
 */
package com.galratix.dig.vrSample.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;

/**
 * Exoplayerを管理するクラス
 */
@SuppressWarnings("deprecation")
public class VideoPlayer implements VideoListener, Player.EventListener {

  final String TAG = "DMM VideoPlayer";
  SimpleExoPlayer _exoPlayer;
  /**
   * Shared by the track selector and each data source factory, so adaptive selection is driven by
   * the throughput measured on the actual segment downloads.
   */
  DefaultBandwidthMeter _bandwidthMeter;
  /**
   * Last reported video width, 0 until the first onVideoSizeChanged call; _height follows the same
   * rule.
   */
  int _width;
  int _height;
  Handler _handler;

  public VideoPlayer(Context context) {
    _exoPlayer = createExoPlayer(context);
  }

  /**
   * ExoPlayerのインスタンスを作成するメソッド
   *
   * @param context <br>
   *     android.content.Context
   * @return SimplePlayer <br>
   *     コンテキストをセットしたばかりのExoPlayer
   */
  SimpleExoPlayer createExoPlayer(Context context) {
    // Must exist before the track selector is built, because the selector's adaptive factory and
    // later Play calls both use this one instance.
    _bandwidthMeter = new DefaultBandwidthMeter();
    SimpleExoPlayer exoPlayer =
        ExoPlayerFactory.newSimpleInstance(
            context,
            new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(_bandwidthMeter)));
    // The no-argument Handler binds to the current thread's Looper, so the constructor must run on
    // a thread that has one; media source events are delivered on that thread.
    _handler = new Handler();

    // コールバックを登録する
    exoPlayer.addListener(this);
    // Registering as a video listener is what routes size changes into onVideoSizeChanged.
    exoPlayer.addVideoListener(this);

    return exoPlayer;
  }

  /****** video start/stop ******/

  /**
   * コンテンツをセットして再生する
   *
   * @param url <br>
   *     再生するコンテンツのuri
   */
  public void Play(Context context, String url, String userAgent) {

    // The string is parsed without validation, and the HLS factory below reads whatever the URI
    // points to as a playlist.
    Uri uri = Uri.parse(url);
    DefaultDataSourceFactory dataSoureceFactory =
        new DefaultDataSourceFactory(
            context, Util.getUserAgent(context, userAgent), _bandwidthMeter);
    MediaSource mediaSource =
        new HlsMediaSource.Factory(dataSoureceFactory).createMediaSource(uri);

    // ロードイベントを監視するリスナーを登録し、動画をプリロード
    mediaSource.addEventListener(_handler, CreateMediaSourceEventListener());
    // Preparing starts buffering, but with play-when-ready still false the player stays paused
    // until setSurface runs; each call replaces any earlier source.
    _exoPlayer.prepare(mediaSource);
  }

  /**
   * 再生するSurfaceを設定して再生を開始
   *
   * @param surface <br>
   *     ビデオ用のSurface
   */
  public void setSurface(Surface surface){

    // Rendering goes to this surface; passing a different surface later moves the output there.
    _exoPlayer.setVideoSurface(surface);
    // Playback begins as soon as enough data is buffered, or immediately if Play has already
    // filled the buffer.
    _exoPlayer.setPlayWhenReady(true);
  }

  /**
   * メディアソースのリスナーを生成するメソッド
   *
   * @return MediaSourceEventListener <br>
   *     各イベントをログ出力するリスナー
   */
  MediaSourceEventListener CreateMediaSourceEventListener() {

    // Each callback only logs its own name; every argument, including the load error and its
    // cancel flag, is ignored.
    return new MediaSourceEventListener() {
      @Override
      public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        Log.d(TAG, "onMediaPeriodCreated: ");
      }

      @Override
      public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        Log.d(TAG, "onMediaPeriodReleased: ");
      }

      @Override
      public void onLoadStarted(
          int windowIndex,
          MediaSource.MediaPeriodId mediaPeriodId,
          LoadEventInfo loadEventInfo,
          MediaLoadData mediaLoadData) {
        Log.d(TAG, "onLoadStarted: ");
      }

      @Override
      public void onLoadCompleted(
          int windowIndex,
          MediaSource.MediaPeriodId mediaPeriodId,
          LoadEventInfo loadEventInfo,
          MediaLoadData mediaLoadData) {
        Log.d(TAG, "onLoadCompleted: ");
      }

      @Override
      public void onLoadCanceled(
          int windowIndex,
          MediaSource.MediaPeriodId mediaPeriodId,
          LoadEventInfo loadEventInfo,
          MediaLoadData mediaLoadData) {
        Log.d(TAG, "onLoadCanceled: ");
      }

      @Override
      public void onLoadError(
          int windowIndex,
          MediaSource.MediaPeriodId mediaPeriodId,
          LoadEventInfo loadEventInfo,
          MediaLoadData mediaLoadData,
          IOException error,
          boolean wasCanceled) {
        Log.d(TAG, "onLoadError: ");
      }

      @Override
      public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        Log.d(TAG, "onReadingStarted: ");
      }

      @Override
      public void onUpstreamDiscarded(
          int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        Log.d(TAG, "onUpstreamDiscarded: ");
      }

      @Override
      public void onDownstreamFormatChanged(
          int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        Log.d(TAG, "onDownstreamFormatChanged: ");
      }
    };
  }

  /** 動画サイズ変更のシグナルを受け取り、サイズを保持する */
  @Override
  public void onVideoSizeChanged(int w, int h, int unAppliedRotationDegrees, float aspectRatio) {
    Log.d(TAG, "onVideoSizeChanged w : " +w + ", height : " + h);
    // Fields change only when a dimension differs; a repeated 1920x1080 report leaves them as they
    // are.
    if (_width != w || _height != h) {
      _width = w;
      _height = h;
    }
  }

  // player listener methods
  @Override
  public void onRenderedFirstFrame() {}

  /**
   * The remaining player callbacks are empty, so timeline, track, error and state changes cause no
   * action here.
   */
  @Override
  public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {}

  @Override
  public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

  @Override
  public void onLoadingChanged(boolean isLoading) {}

  @Override
  public void onPositionDiscontinuity(int reason) {}

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

  @Override
  public void onPlayerError(ExoPlaybackException error) {}

  @Override
  public void onRepeatModeChanged(int repeatMode) {}

  @Override
  public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}

  @Override
  public void onSeekProcessed() {}
}
