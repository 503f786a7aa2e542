package com.galratix.app.vrplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Job 16: Unity creates the VR player on its view and plays an HLS playlist. */
@RunWith(RobolectricTestRunner.class)
public class VrPlaybackTest {

    @Test
    public void playlistIsFetchedAndPlaybackGetsReady() throws Exception {
        UnityHost host = new UnityHost();
        host.launch(CustomUnityPlayerActivity.class, null);
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("#EXTM3U\n#EXTINF:10,\nseg0.ts\n#EXT-X-ENDLIST\n"));
            server.start();
            host.exec("CustomUnityPlayerActivity.getUnityPlayer");
            host.exec("ui DmmVrPlayer.DmmVrPlayerFactory");
            assertEquals(true, host.exec("DmmVrPlayer.Play " + server.url("/vr/play.m3u8") + " 1 50"));

            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertEquals("/vr/play.m3u8", request.getPath());
            assertTrue(request.getHeader("User-Agent").startsWith("dmmvrplayer "));
            Unity.await(host, () -> Unity.logged("ExoPlayer", "state READY"));
            assertTrue(Unity.logged("DMM VideoPlayer", "onLoadCompleted"));
        }
    }
}
