/*
 * Runs one HTTP POST on AsyncTask's background thread using only the first parameter object,
 * writing its JSON as UTF-8 and reading the whole response body before the connection closes.
 */
package com.galratix.app.vrplayer;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs JSON and gives the response body to onPostExecute, or an empty string when the request
 * fails or the status is not 2xx.
 */
public class SendPostAsyncTask extends AsyncTask<SendPostTaskParams, Void, String> {

    @Override
    protected String doInBackground(SendPostTaskParams... params) {
        HttpURLConnection connection = null;
        try {
            // Parameters beyond the first are ignored.
            connection = (HttpURLConnection) new URL(params[0].url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params[0].json.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // For example 204 passes and reads an empty body, while 404 or 500 returns "".
            if (status < 200 || status >= 300) {
                return "";
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                // Decoded as UTF-8 whatever charset the response declares.
                return body.toString("UTF-8");
            }
        } catch (IOException e) {
            return "";
        } finally {
            // Runs on every return path, the early non-2xx one included.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
