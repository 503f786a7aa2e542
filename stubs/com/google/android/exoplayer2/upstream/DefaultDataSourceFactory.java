/* Stand-in for ExoPlayer 2 (API of 2.8.x, served by no registry here): opens a local path or file URI, or fetches an http(s) URL with the user agent. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultDataSourceFactory implements DataSource.Factory {
    private final String userAgent;
    private final TransferListener listener;

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
        };
    }

    /** Opens the URI and returns how many bytes it holds; an empty source is an error. */
    public long read(Uri uri) throws IOException {
        InputStream in;
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file")) {
            in = new FileInputStream(new File(uri.getPath()));
        } else {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("Response code: " + connection.getResponseCode());
            }
            in = connection.getInputStream();
        }
        long total = 0;
        try (InputStream stream = in) {
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                total += n;
                if (listener != null) listener.onBytesTransferred(n);
            }
        }
        if (total == 0) {
            throw new IOException("No content at " + uri);
        }
        return total;
    }
}
