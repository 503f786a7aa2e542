/*
 * Tests whether the device can decode H.264 at a given resolution and reports the outcome. The
 * constructor muxes 30 frames from H264Frame into an MP4 in the app files directory, with SPS and
 * PPS as the track's csd-0 and csd-1, then creates an ExoPlayer that listens to this object. run
 * plays that file onto a surface. The first STATE_READY counts as OK and any player error as NG.
 * Either outcome stops and releases the player. Only when a listener was set is the result passed
 * to it and a device report posted by sendToI3.
 */
package com.galratix.resolutionchecklibrary;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResolutionCheck implements Player.EventListener {
  /**
   * Result codes handed to ResolutionCheckListener.onResult.
   */
  public static final int OK = 0;
  public static final int NG = -1;

  private final String TAG = "ResolutionCheck";

  /**
   * Sent as codec_name in the report.
   */
  private final String CODEC_NAME = "avc";
  private final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
  /**
   * Appended to getFilesDir(), so every instance writes the same path.
   */
  private final String mFileName = "/check.mp4";

  private String mFilePath;

  private ResolutionCheckListener mListener = null;
  private Context mContext;

  private int srcWidth;
  private int srcHeight;

  /**
   * Copied into the report as open_id; the three-argument constructor passes the literal text
   * "null", not a null reference.
   */
  private String openId;

  private SimpleExoPlayer mPlayer;
  private DefaultBandwidthMeter bandwidthMeter;
  private Uri mUri;

  public ResolutionCheck(Context context, int width, int height) {
    this(context, width, height, "null");
  }

  public ResolutionCheck(Context context, int width, int height, String openId) {
    Log.d(TAG, "Start!!!");
    mContext = context;
    srcWidth = width;
    srcHeight = height;
    this.openId = openId;

    // H.264 nal データをファイルに書き出す
    H264Frame h264 = new H264Frame(width, height);
    // Reused for all 30 frames; cleared before each one.
    ByteBuffer buf = ByteBuffer.allocate(1024 * 10); // For mux

    /**mux準備ここから */
    // ファイルパス、出力形式指定
    mFilePath = mContext.getFilesDir() + mFileName;
    Muxer muxer = Muxer.create(mFilePath);

    MediaFormat inputFormat = MediaFormat.createVideoFormat(MIME, srcWidth, srcHeight);

    // トラックをmuxにセット
    ByteBuffer sps = ByteBuffer.allocate(32);
    h264.getSps(sps);
    ByteBuffer pps = ByteBuffer.allocate(32);
    h264.getPps(pps);
    // getSps and getPps leave the position past the written bytes, so it is rewound before the
    // buffer goes into the format.
    sps.position(0);
    inputFormat.setByteBuffer("csd-0", sps);
    pps.position(0);
    inputFormat.setByteBuffer("csd-1", pps);

    // Added before muxer.start(), which Muxer requires.
    int videoTrack = muxer.addTrack(inputFormat);

    muxer.start();
    /**mux準備ここまで **/

    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    // Each of the 30 frames is flagged as a key frame and stamped 34482 µs apart: frame 0 at 34482
    // µs and frame 29 at 1,034,460 µs, about 29 fps over roughly one second.
    for (int i = 0; i < 30; i++) {
      buf.clear();
      h264.getFrame(buf);

      // After getFrame the position equals the bytes written, and info.offset stays 0, so the
      // muxer reads exactly that many bytes from the start.
      info.size = buf.position();
      info.presentationTimeUs = 34482 * (i + 1);
      info.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
      muxer.writeSampleData(videoTrack, buf, info);
    }

    // mux終了処理
    try {
      // An IllegalStateException here is only printed and construction goes on, so run still tries
      // the file. The muxer is released either way.
      muxer.stop();
    }
    catch (IllegalStateException e) {
      e.printStackTrace();
    }
    finally {
      muxer.release();
    }

    //exoplayer

    bandwidthMeter = new DefaultBandwidthMeter();
    // Built here but given no media until run, so nothing is decoded during construction.
    mPlayer = ExoPlayerFactory.newSimpleInstance(
        mContext,
        new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter)));

    mPlayer.addListener(this);

    // A plain path with no scheme, which the default data source opens as a local file.
    mUri = Uri.parse(mFilePath);
  }

  // 再生開始処理
  public void run(Surface surface) {
    // 動画データの取り出し
    DefaultDataSourceFactory dataSourceFactory =
        new DefaultDataSourceFactory(
            mContext, Util.getUserAgent(mContext, "ResolutionCheck"), bandwidthMeter);
    ExtractorMediaSource.Factory videoSource =
        new ExtractorMediaSource.Factory(dataSourceFactory);
    // Preparation, surface and play-when-ready are set together, and the outcome arrives only
    // through the callbacks below.
    mPlayer.prepare(videoSource.createMediaSource(mUri));

    mPlayer.setVideoSurface(surface);
    mPlayer.setPlayWhenReady(true);
  }

  public void setListener(ResolutionCheckListener l) {
    mListener = l;
  }

  /**
   * Splits each /proc/cpuinfo line on ':' and keeps only lines with a colon; keys are trimmed with
   * spaces turned into underscores. For example, "model name : ARMv7   Processor" becomes
   * cpu_model = "ARMv7 Processor". A repeated key, such as one per core, keeps its last value, and
   * text after a second colon is dropped.
   */
  public Map<String, String> getCPUInfo() throws IOException {
    Map<String, String> map = new HashMap<String, String>();

    BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
    String line;

    while ((line = reader.readLine()) != null) {
      String[] parts = line.split(":");
      String key = null;
      String value = null;

      // 1セットずつ読み込み
      if (parts.length > 1) {
        key = parts[0].trim();
        // Sring Replace
        key = key.replace(" ", "_");

        if (key.equals("model_name")) {
          key = "cpu_model";
        }

        value = parts[1].trim();

        if (key.equals("cpu_model")) {
          value = value.replaceAll("\\s+", " ");
        }

        map.put(key, value);
      }
    }
    reader.close();

    return map;
  }

  // i3に送信する
  private void sendToI3(boolean isPlayable) {
    // Collects screen, SoC, OS, decoder, memory and the tested resolution into a map, turns it
    // into a JSON object and POSTs it.
    HashMap<String, Object> jsonInfo = new HashMap<String, Object>();
    jsonInfo.put("open_id", openId);

    // まず画面の状態
    jsonInfo.put("view_type", "android");
    WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    Point screenSize = new Point();
    display.getRealSize(screenSize);
    jsonInfo.put("screen", String.format("%dx%d", screenSize.x, screenSize.y));

    // 次にcpu関連の情報を収集
    // SoC 情報取得
    Map<String, String> cpuInfoMap = null;
    try {
      cpuInfoMap = getCPUInfo();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    // Falls back to Build.HARDWARE when cpuinfo can't be read or has no Hardware line.
    if (cpuInfoMap != null && cpuInfoMap.containsKey("Hardware")) {
      jsonInfo.put("soc_name", cpuInfoMap.get("Hardware"));
    }
    else {
      jsonInfo.put("soc_name", Build.HARDWARE);
    }

    // OS 情報取得
    jsonInfo.put("platform_name", "Android");
    // The SDK level is sent as a float, so API 28 becomes 28.0.
    jsonInfo.put("platform_version", (float) Build.VERSION.SDK_INT);
    jsonInfo.put("model_name", Build.MODEL);
    jsonInfo.put("product_name", Build.PRODUCT);
    jsonInfo.put("device_name", Build.DEVICE);
    jsonInfo.put("manufacture_name", Build.MANUFACTURER);
    try {
      // If the decoder query throws, decoder_name is left out of the report.
      MediaCodecInfo codec = MediaCodecUtil.getDecoderInfo(MediaFormat.MIMETYPE_VIDEO_AVC, false);
      jsonInfo.put("decoder_name", codec.name);
    }
    catch (MediaCodecUtil.DecoderQueryException e) {
      e.printStackTrace();
    }
    // ビルドバージョン取得
    jsonInfo.put("build_fingerprint", Build.FINGERPRINT);
    jsonInfo.put("codec_name", CODEC_NAME);

    // MEM 情報取得
    ActivityManager activityManager =
        (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(memory);
    // Total device RAM in bytes.
    jsonInfo.put("memory_size", memory.totalMem);

    // 結果
    jsonInfo.put("is_playable", isPlayable);

    // 動画サイズ
    jsonInfo.put("width", srcWidth);
    jsonInfo.put("height", srcHeight);

    // A new queue is made for every report and stopped once it answers. The response and any error
    // are only logged, with no retry.
    final RequestQueue queue = Volley.newRequestQueue(mContext);
    String url = "http://stats.example/v2/dig_soc/check/resolution";
    JsonObjectRequest req =
        new JsonObjectRequest(
            Request.Method.POST,
            url,
            new JSONObject(jsonInfo),
            new Response.Listener<JSONObject>() {
              @Override
              public void onResponse(JSONObject response) {
                Log.i(TAG, "[i3_check_resolution] " + response.toString());
                queue.stop();
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "[i3_check_resolution] " + error.toString());
                queue.stop();
              }
            });
    // Volley sends the request on its own threads and calls the listeners back on the main thread.
    queue.add(req);
  }

  // Player Listener methods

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
  public void onPlayerError(ExoPlaybackException error) {
    error.printStackTrace();
    // Stopped before the error is examined, so no further loading occurs while the result is
    // reported.
    mPlayer.stop();

    switch (error.type) {
      // A decoder initialization failure that names a decoder is logged as an unsupported format;
      // every renderer error then logs its message.
      case ExoPlaybackException.TYPE_RENDERER:
        Exception exception = error.getRendererException();

        if (exception instanceof MediaCodecRenderer.DecoderInitializationException) {
          // デコーダー init失敗
          MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
              (MediaCodecRenderer.DecoderInitializationException) exception;
          if (decoderInitializationException.decoderName != null) {
            // 非対応
            Log.e("@@@", "TYPE_RENDERER: init error unsupported format");
          }
        }
        Log.e("@@@", "TYPE_RENDERER: " + error.getRendererException().getMessage());
        break;

      case ExoPlaybackException.TYPE_SOURCE:
        Log.e("@@@", "TYPE_SOURCE: " + error.getSourceException().getMessage());
        break;

      case ExoPlaybackException.TYPE_UNEXPECTED:
        Log.e("@@@", "TYPE_UNEXPECTED: " + error.getUnexpectedException().getMessage());
        break;
    }
    // With no listener set, the failure is neither delivered nor reported.
    if (mListener != null) {
      mListener.onResult(NG);
      // '失敗'を送信
      sendToI3(false);
    }
    // The player is released after the report, so it handles no more media.
    mPlayer.release();
  }

  @Override
  public void onRepeatModeChanged(int repeatMode) {}

  @Override
  public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    // READY means the decoder accepted the stream and can play at once, which is taken as success
    // before any playback.
    if (playbackState == Player.STATE_READY) {
      // 再生開始したら止める
      mPlayer.stop();

      if (mListener != null) {
        mListener.onResult(OK);
        // '成功'を送信
        sendToI3(true);
      }
      mPlayer.release();
    }
  }

  @Override
  public void onSeekProcessed() {}
}
