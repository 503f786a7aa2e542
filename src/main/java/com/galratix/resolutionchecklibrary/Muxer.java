/*
 * Wraps MediaMuxer to write one MPEG-4 file and keeps a started flag beside it. The order is
 * create, addTrack, start, writeSampleData, stop, then release. Samples are written only while
 * started; codec-config and empty buffers are dropped.
 */
package com.galratix.resolutionchecklibrary;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Muxer {

  private static final String TAG = "Muxer";
  private static final boolean VERBOSE = false;

  private MediaMuxer mMuxer;
  /**
   * True between start and stop; gates both addTrack and writeSampleData.
   */
  private boolean mStarted;

  private Muxer(String filepath) {
    try {
      mMuxer = new MediaMuxer(filepath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    } catch (IOException ioe) {
      // The checked IOException is rethrown unchecked, so create needs no throws clause.
      throw new RuntimeException("MediaMuxer creation failed", ioe);
    }
    mStarted = false;
  }

  static Muxer create(String filepath) {
    return new Muxer(filepath);
  }

  int addTrack(MediaFormat format) {
    // should happen before start() call
    if (mStarted) {
      // Tracks can only be added before start.
      throw new RuntimeException("format changed twice");
    }
    return mMuxer.addTrack(format);
  }

  public void start() {
    mMuxer.start();
    mStarted = true;
  }

  public void stop() {
    mMuxer.stop();
    mStarted = false;
  }

  public void release() {
    mMuxer.release();
  }

  public boolean isStarted() {
    return mStarted;
  }

  public void writeSampleData(int trackIndex, ByteBuffer buf, MediaCodec.BufferInfo info) {
    // Codec-config buffers are skipped, so that data must already be in the track format.
    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
      return;
    }
    if (info.size == 0) {
      // サイズ0のデータは捨てる
    }
    else if (!mStarted) { // muxer未起動状態の時だけ送られてくるケースを抑止
      Log.e(
          TAG,
          "writeSampleData called before muxer started. Ignoring packet. Track index: "
              + trackIndex);
    }
    else {
      mMuxer.writeSampleData(trackIndex, buf, info);
    }
  }

  /**
   * Same effect as stop.
   */
  public void forceStop() {
    stop();
  }
}
