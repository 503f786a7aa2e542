/*
 * Describes content stored at an offset within a local file and tracks how much of it has been
 * written so far. ProgressiveCache polls the file length, at most once per second, to compute the
 * written fraction. It also offers a cautious ratio that stays behind the real one by a margin.
 */
package jp.co.ixnerex.drm.android;

import java.io.File;

public class MediaSourceInfo {
  public static class ProgressiveCache {
    private long lastUpdateMillis;
    private double ratio;
    public final MediaSourceInfo source;

    public ProgressiveCache(MediaSourceInfo source) {
      this.source = source;
    }

    /**
     * Subtracts a bump of up to 0.04 that peaks at ratio 0.5, then a margin of 16 MiB over the
     * content length, with a floor of 0.01. Example: ratio 0.5 with 100 MiB of content gives 0.5 -
     * 0.04 - 0.16 = 0.30.
     */
    public double getBiassedRatio() {
      update();
      double x = ratio * 2.0 - 1.0;
      double trialRatio = ratio - 0.04 * (1.0 - x * x);
      double margin = Math.max(0.01, MediaSourceInfo.sProgressiveMargin / source.contentLength);
      return Math.max(0.0, trialRatio - margin);
    }

    public double getRatio() {
      return ratio;
    }

    public boolean isFileFull() {
      update();
      return 1.0 <= ratio;
    }

    public synchronized void update() {
      long now = System.currentTimeMillis();
      long interval = now - lastUpdateMillis;
      // Refreshes at most once per second, and once the file is full at most once every 15
      // seconds.
      if (interval < 1 * 1000) {
        return;
      } //if
      if (interval < 15 * 1000) {
        if (1.0 <= ratio) {
          return;
        } //if
      } //if
      lastUpdateMillis = now;

      double newRatio = 0.0;
      MediaSourceInfo info = source;
      if (info.file.isFile()) {
        long fileSize = info.file.length() - info.contentPosition;
        // Content length rounded up to the next 16-byte multiple, or one block more when already
        // aligned (100 gives 112), is the largest allowed size past contentPosition.
        if (((info.contentLength + 16) & ~15) < fileSize) {
          throw new RuntimeException("Content length mis-match.");
        } //if
        newRatio = Math.max(0.0, Math.min((double)fileSize / info.contentLength, 1.0));
      } //if
      ratio = newRatio;
    }

    public double updateAndGetRatio() {
      update();
      return ratio;
    }
  } //class ProgressiveCache

  public static final double sProgressiveMargin = 16.0 * 1024.0 * 1024.0;

  final File file;
  public final int contentPosition;
  public final long contentLength;

  public MediaSourceInfo(File file, int contentPosition, long contentLength) {
    // Checked only when assertions are on; the ratio divides by this length.
    assert 0 < contentLength;
    this.file = file;
    this.contentPosition = contentPosition;
    this.contentLength = contentLength;
  }
} //class MediaSourceInfo
