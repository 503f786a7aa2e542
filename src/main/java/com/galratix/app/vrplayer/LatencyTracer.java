/*
 * Measures two operations with Firebase Performance custom traces held in static fields. A start
 * call creates a fresh trace, starts it, and tags it with channel and control type. The matching
 * stop call ends the trace and clears the field. If start is called twice without a stop, the
 * first trace is replaced and never stopped. A stop without a running trace does nothing.
 */
package com.galratix.app.vrplayer;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

/**
 * レイテンシ計測処理
 */
public class LatencyTracer {
    private static Trace traceLatencyGetStreamUrl;  // 動画ストリームURL取得時のトレース処理
    private static Trace traceLatencyPlayback;      // 再生処理時のトレース処理

    /**
     * 動画ストリームURL取得処理のレイテンシ計測
     */
    public static void startTraceLatencyGetStreamUrl(
            String channelType,     // チャンネル種別
            String controlType      // 操作種別
    ) {
        traceLatencyGetStreamUrl = FirebasePerformance.getInstance().newTrace("latency_get_stream_url");
        traceLatencyGetStreamUrl.start();
        // Attributes are added after start(), which custom traces allow while running.
        traceLatencyGetStreamUrl.putAttribute("channel_type", channelType);
        traceLatencyGetStreamUrl.putAttribute("control_type", controlType);
    }

    /**
     * 再生操作実行時のレイテンシ計測
     */
    public static void startTraceLatencyPlayback(
            String channelType,     // チャンネル種別
            String controlType      // 操作種別
    ) {
        traceLatencyPlayback = FirebasePerformance.getInstance().newTrace("latency_playback");
        traceLatencyPlayback.start();
        traceLatencyPlayback.putAttribute("channel_type", channelType);
        traceLatencyPlayback.putAttribute("control_type", controlType);
    }

    /**
     * 動画ストリームURL取得処理時のレイテンシ計測の停止処理
     */
    public static void stopTraceLatencyGetStreamUrl() {
        if (traceLatencyGetStreamUrl == null) {
            return;
        }
        traceLatencyGetStreamUrl.stop();
        // Clearing the field makes a repeated stop call a no-op.
        traceLatencyGetStreamUrl = null;
    }

    /**
     * 再生処理時のレイテンシ計測の停止処理
     */
    public static void stopTraceLatencyPlayback() {
        if (traceLatencyPlayback == null) {
            return;
        }
        traceLatencyPlayback.stop();
        traceLatencyPlayback = null;
    }
}
