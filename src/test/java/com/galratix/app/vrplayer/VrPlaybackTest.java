/*
 * Creates the VR player before each test, then plays a playlist served by MockWebServer. The
 * passing case serves a one-segment HLS playlist and checks the request path, the User-Agent
 * prefix, and the ExoPlayer and DMM VideoPlayer log lines. The failing case serves a 404 and
 * expects a source error with no playback.
 */
package com.galratix.app.vrplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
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

    private final UnityHost host = new UnityHost();

    @Before
    public void createThePlayer() throws Exception {
        // Instance is static, so clearing it makes each test create its own player instead of
        // reusing one from an earlier test.
        DmmVrPlayer.Instance = null;
        host.launch(CustomUnityPlayerActivity.class, null);
        host.exec("CustomUnityPlayerActivity.getUnityPlayer");
        host.exec("ui DmmVrPlayer.DmmVrPlayerFactory");
    }

    @Test
    public void playlistIsFetchedAndPlaybackStarts() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Only this playlist response is queued; it lists one 10-second segment and ends with
            // EXT-X-ENDLIST.
            server.enqueue(new MockResponse().setBody("#EXTM3U\n#EXTINF:10,\nseg0.ts\n#EXT-X-ENDLIST\n"));
            server.start();
            assertEquals(true, host.exec("DmmVrPlayer.Play " + server.url("/vr/play.m3u8") + " 1 50"));

            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertEquals("/vr/play.m3u8", request.getPath());
            assertTrue(request.getHeader("User-Agent").startsWith("dmmvrplayer "));
            Unity.await(host, () -> Unity.logged("ExoPlayer", "playing"));
            // READY is asserted only after playing has been seen, which bounds the wait.
            assertTrue(Unity.logged("ExoPlayer", "state READY"));
            assertTrue(Unity.logged("DMM VideoPlayer", "onLoadCompleted"));
        }
    }

    @Test
    public void missingPlaylistGivesASourceErrorAndNoPlayback() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setResponseCode(404));
            server.start();
            host.exec("DmmVrPlayer.Play " + server.url("/vr/missing.m3u8") + " 1 50");
            Unity.await(host, () -> Unity.logged("ExoPlayer", "source error"));
            // Checked right after the source error is logged, playing must not have been reported.
            assertFalse(Unity.logged("ExoPlayer", "playing"));
        }
    }
}
