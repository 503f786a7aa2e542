/* Stand-in for ExoPlayer 2 (API of 2.8.x, served by no registry here): a player that opens its source off the main thread and reports BUFFERING, then READY when the
 * source has content or a source error when it has none, on the looper it was made on. It logs
 * "playing" when it is READY with playWhenReady and a surface set. It neither decodes nor renders.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.UriMediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private static final String TAG = "ExoPlayer";

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private volatile boolean playWhenReady;
    private volatile int generation;
    private Surface surface;
    private int state = STATE_IDLE;
    private boolean playing;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        final int prepared = ++generation;
        setState(prepared, STATE_BUFFERING);
        new Thread(() -> {
            try {
                ((UriMediaSource) mediaSource).load();
                setState(prepared, STATE_READY);
            } catch (IOException e) {
                handler.post(() -> {
                    if (prepared != generation) return;
                    Log.i(TAG, "source error: " + e);
                    for (Player.EventListener listener : listeners) {
                        listener.onPlayerError(ExoPlaybackException.createForSource(e));
                    }
                });
            }
        }, "ExoPlayerSource").start();
    }

    private void setState(int prepared, int state) {
        handler.post(() -> {
            if (prepared != generation) return;
            Log.i(TAG, "state " + (state == STATE_READY ? "READY" : "BUFFERING"));
            this.state = state;
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
            reportPlaying();
        });
    }

    private void reportPlaying() {
        boolean now = state == STATE_READY && playWhenReady && surface != null;
        if (now && !playing) {
            Log.i(TAG, "playing");
        }
        playing = now;
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        reportPlaying();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        reportPlaying();
    }

    /** Stops loading; nothing prepared before is reported any more. */
    public void stop() {
        generation++;
        state = STATE_IDLE;
        reportPlaying();
    }

    public void release() {
        generation++;
        listeners.clear();
        videoListeners.clear();
        surface = null;
        state = STATE_IDLE;
        reportPlaying();
    }
}
