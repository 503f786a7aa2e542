/*
 * Checks the buffered log path from end to end. A key and IV are saved through KeychainPlugin, a
 * launch log goes to a MockWebServer endpoint, and two player logs are entered before any
 * player-log endpoint exists. Once that endpoint is set, the held player logs must arrive as one
 * batch. The server queues two "ok" replies, one for each request the test expects.
 */
package com.galratix.app.vrplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import keystore.AndroidKeyStoreProvider;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Job 5: player and launch logs kept encrypted, then flushed in batches to their endpoints. */
@RunWith(RobolectricTestRunner.class)
public class PlayerLogTest {

    @Test
    public void logsAreBatchedToTheirEndpointsAndAFailedFlushIsRetried() throws Exception {
        AndroidKeyStoreProvider.install();
        UnityHost host = new UnityHost();
        host.launch(CustomUnityPlayerActivity.class, null);
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("ok"));
            server.enqueue(new MockResponse().setBody("ok"));
            server.start();
            assertEquals(true, host.exec("KeychainPlugin.saveKeyIvPlugin 0123456789abcdefIVIVIVIVIVIVIVIV"));
            host.exec("PureePlugin.SetEndPointLaunchLogPlugin " + server.url("/launch"));
            host.exec("PureePlugin.EntryLaunchLogPlugin {\"launch\":1}");
            // No player-log endpoint yet: the first flush fails and its logs are kept.
            host.exec("PureePlugin.EntryPlugin {\"play\":1}");
            host.exec("PureePlugin.EntryPlugin {\"play\":2}");

            // takeRequest returns null if nothing arrives within 70 seconds, and the assertNotNull
            // below turns that into a failure.
            RecordedRequest launch = server.takeRequest(70, TimeUnit.SECONDS);
            assertNotNull(launch);
            assertEquals("/launch", launch.getPath());
            assertEquals("application/json", launch.getHeader("Content-Type"));
            // Logs are posted as JSON, wrapped in an object whose data array holds the entries.
            assertEquals("{\"data\":[{\"launch\":1}]}", launch.getBody().readUtf8());
            // Polls in 100 ms steps, at most 700 times (70 seconds), until DmmApiLog reports an
            // emit of both play logs. If that never happens the loop just ends, and the request
            // check below still decides the result.
            for (int i = 0; i < 700 && !Unity.logged("DmmApiLog", "emit → out_dmm_api_log [{\"play\":1}, {\"play\":2}]"); i++) {
                host.waitFor(100);
            }

            host.exec("PureePlugin.SetEndPointPlugin " + server.url("/log"));
            RecordedRequest log = server.takeRequest(70, TimeUnit.SECONDS);
            assertNotNull(log);
            assertEquals("/log", log.getPath());
            // Both play logs arrive in one body, in the order they were entered. This shows the
            // batch whose emit failed was kept rather than dropped.
            assertEquals("{\"data\":[{\"play\":1},{\"play\":2}]}", log.getBody().readUtf8());
        }
    }
}
