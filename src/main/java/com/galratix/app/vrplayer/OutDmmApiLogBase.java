/*
 * Buffered log output that batches queued entries, turns each into plain JSON text and posts the
 * batch through a DmmApiClient. Entries that are already valid JSON pass through unchanged, while
 * others are Base64-decoded and decrypted first. The client's success and fail callbacks are
 * passed on to the AsyncResult, so the buffered output learns whether the batch went through.
 */
package com.galratix.app.vrplayer;

import android.util.Base64;
import android.util.Log;

import com.cookpad.puree.async.AsyncResult;
import com.cookpad.puree.outputs.OutputConfiguration;
import com.cookpad.puree.outputs.PureeBufferedOutput;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public abstract class OutDmmApiLogBase extends PureeBufferedOutput {
    private final DmmApiClient Client;
    public OutDmmApiLogBase(DmmApiClient apiClient) {
        Client = apiClient;
    }
    /**
     * Changes the target on the client this output holds, so later batches go to the new endpoint.
     */
    public void SetEndPoint(String endPoint){
        Client.SetEndPoint(endPoint);
    }

    @Override
    public OutputConfiguration configure(OutputConfiguration conf) {
        // Batches are flushed every 60 s, with at most 100 entries per request and up to 3
        // retries.
        conf.setFlushIntervalMillis(60000);
        conf.setLogsPerRequest(100);
        conf.setMaxRetryCount(3);
        return conf;
    }

    @Override
    public void emit(List<String> logs, AsyncResult result) {
        List<String> rawStrings = new ArrayList<>();
        for(String log : logs) {
            if(JsonUtil.isJsonValid(log)){
                rawStrings.add(log);
            }
            else {
                // Non-JSON entries are stored encrypted and Base64-encoded
                byte[] decrypt = AESCipherPlugin.decrypt(Base64.decode(log, Base64.DEFAULT));
                // An entry that fails to decrypt is dropped instead of failing the whole batch.
                if (decrypt == null) {
                    continue;
                }
                rawStrings.add(new String(decrypt, StandardCharsets.UTF_8));
            }
        }
        Log.d("DmmApiLog", "emit → out_dmm_api_log " +rawStrings);
        Client.sendLog(rawStrings, new DmmApiClient.Callback() {
            @Override
            public void success() {
                result.success();
            }
            @Override
            public void fail() {
                result.fail();
            }
        });
    }
}
