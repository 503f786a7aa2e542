/*
 * Sends a batch of JSON log strings to a configurable endpoint. sendLog runs on a new thread,
 * wraps the non-empty entries in a {"data":[...]} object, passes it with the endpoint to
 * SendPostAsyncTask, and reports through the Callback. SetEndPoint must be called first, or every
 * send fails at once. The tag is used only for logging.
 */
package com.galratix.app.vrplayer;

import android.util.Log;

import java.util.List;

class DmmApiClient {
    private String tag = "";
    private String endPoint = "";

    DmmApiClient(String _tag) {
        tag = _tag;
    }

    public void SetEndPoint(String _endPoint) {
        endPoint = _endPoint;
    }

    public interface Callback {
        void success();
        void fail();
    }

    public void sendLog(List<String> jsonLogs, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (endPoint == null || endPoint.isEmpty()) {
                    callback.fail();
                    return;
                }

                // Entries are inserted as raw JSON text without escaping, and null or empty ones
                // are dropped. For example, ["{\"a\":1}", "", null, "{\"b\":2}"] gives
                // {"data":[{"a":1},{"b":2}]}, and a list with only empty entries still sends
                // {"data":[]}.
                StringBuilder json = new StringBuilder();
                json.append("{\"data\":[");
                boolean first = true;
                for (String param : jsonLogs) {
                    if (param == null || param.isEmpty()) {
                        continue;
                    }

                    if (first) {
                        first = false;
                    } else {
                        json.append(",");
                    }
                    json.append(param);
                }
                json.append("]}");

                try {
                    // AsyncTaskインスタンス化
                    SendPostAsyncTask sendPostAsyncTask = new SendPostAsyncTask() {
                        @Override
                        protected void onPostExecute(String result) {
                            Log.d(tag, result);
                            if (result == null || result.isEmpty()) {
                                callback.fail();
                            }
                        }
                    };
                    // パラメータをセット
                    SendPostTaskParams params = new SendPostTaskParams(endPoint, json.toString());
                    // async処理の実行
                    sendPostAsyncTask.execute(params);

                    // success is reported as soon as the task is started, before any response
                    // arrives. If onPostExecute later receives a null or empty result, the same
                    // callback also receives fail.
                    callback.success();

                } catch (Exception e) {
                    Log.e(tag, e.getMessage(), e);
                    callback.fail();
                }
            }
        }).start();
    }
}
