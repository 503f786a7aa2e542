/* Stand-in for ExoPlayer 2 (API of 2.8.x, served by no registry here): the work shared by its media sources. Opens the URI through the data source factory and tells
 * the listeners added to it that the load started, then completed or failed.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class UriMediaSource implements MediaSource {
    private static final MediaPeriodId PERIOD = new MediaPeriodId(0);
    private static final MediaSourceEventListener.MediaLoadData DATA = new MediaSourceEventListener.MediaLoadData(1);

    private final DataSource.Factory dataSourceFactory;
    private final Uri uri;
    private final List<Handler> handlers = new ArrayList<>();
    private final List<MediaSourceEventListener> listeners = new ArrayList<>();

    protected UriMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    @Override
    public synchronized void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        handlers.add(handler);
        listeners.add(eventListener);
    }

    /** Reads the whole source off the main thread; throws when it cannot be opened or is empty. */
    public long load() throws IOException {
        notifyListeners(l -> l.onLoadStarted(0, PERIOD, new MediaSourceEventListener.LoadEventInfo(uri, 0), DATA));
        try {
            long bytes = ((DefaultDataSourceFactory) dataSourceFactory).read(uri);
            notifyListeners(l -> l.onLoadCompleted(0, PERIOD, new MediaSourceEventListener.LoadEventInfo(uri, bytes), DATA));
            return bytes;
        } catch (IOException e) {
            notifyListeners(l -> l.onLoadError(0, PERIOD, new MediaSourceEventListener.LoadEventInfo(uri, 0), DATA, e, false));
            throw e;
        }
    }

    private interface Event {
        void send(MediaSourceEventListener listener);
    }

    private synchronized void notifyListeners(Event event) {
        for (int i = 0; i < listeners.size(); i++) {
            MediaSourceEventListener listener = listeners.get(i);
            handlers.get(i).post(() -> event.send(listener));
        }
    }
}
