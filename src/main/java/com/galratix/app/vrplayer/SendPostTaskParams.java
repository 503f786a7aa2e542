package com.galratix.app.vrplayer;

/**
 * Where SendPostAsyncTask posts, and the JSON it posts.
 */
public class SendPostTaskParams {
    final String url;
    final String json;

    public SendPostTaskParams(String url, String json) {
        this.url = url;
        this.json = json;
    }
}
