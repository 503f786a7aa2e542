/*
 * Robolectric tests that start downloads through DownloadPlugin commands against a MockWebServer
 * serving a fixed 300,000-byte body, wait with Unity.await for status codes, and check the files,
 * messages, notifications and recorded requests. The tests wait on status 4 when a download
 * finishes, read 3 after pause, 5 after failure and -1 for an unknown task; start answers 0 when
 * accepted and 3 when refused. A download is written to a .tmp file named from the content id and
 * numbers, and ends up as one .wsdcf file whose name adds a further number.
 */
package com.galratix.app.vrplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** Job 6: downloads into the destination's folder, with status messages, pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private static final byte[] CONTENT = new byte[300_000];
    private final UnityHost host = new UnityHost();
    private final MockWebServer server = new MockWebServer();
    /**
     * Written by the test thread and read by the server's dispatcher thread, hence volatile; when
     * true the body comes as 8192 bytes every 50 ms, about 37 chunks or 1.8 s for 300,000 bytes,
     * leaving time to pause or cancel mid-transfer.
     */
    private volatile boolean slow;

    static {
        // Each byte is its index cut to its low 8 bits, so a misplaced range shows up in the
        // comparison.
        for (int i = 0; i < CONTENT.length; i++) CONTENT[i] = (byte) i;
    }

    @Before
    public void start() throws Exception {
        // Unity.newProcess() runs and Wi-Fi is chosen before each launch; one test switches to
        // TYPE_MOBILE later.
        Unity.newProcess();
        UnityHost.useNetwork(ConnectivityManager.TYPE_WIFI);
        host.launch(CustomUnityPlayerActivity.class, null);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A server under /whole ignores the range and sends the whole body.
                boolean whole = request.getPath().startsWith("/whole");
                if (!whole && !request.getPath().startsWith("/video")) return new MockResponse().setResponseCode(404);
                String range = whole ? null : request.getHeader("Range");
                // The start offset is the first number of a header such as bytes=120000-, giving a
                // 206 with CONTENT from byte 120000; with no range the whole body comes with 200,
                // and paths outside /video and /whole get 404.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
                MockResponse response = new MockResponse().setResponseCode(range == null ? 200 : 206)
                        .setBody(new Buffer().write(Arrays.copyOfRange(CONTENT, from, CONTENT.length)));
                return slow ? response.throttleBody(8192, 50, TimeUnit.MILLISECONDS) : response;
            }
        });
        server.start();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private String start(String path, String contentId) {
        // Builds a start command with the full content length, the server URL for path and the
        // content id; all other arguments stay fixed.
        return "DownloadPlugin.start lib1 false " + CONTENT.length + " " + server.url(path) + " " + contentId
                + " \"A title\" 1 3 3d_horizontal_180 http://127.0.0.1/thumb.jpg 0 false";
    }

    private int status(String contentId) {
        // Uses the same fixed numbers 3 1 0 that name the task in the other commands.
        return (Integer) exec("DownloadPlugin.getStatus " + contentId + " 3 1 0 \"\"");
    }

    private File downloadDir() {
        return host.activity().getExternalFilesDir(null);
    }

    @Test
    public void downloadCompletesIntoTheDestinationFolderWithARow() throws Exception {
        host.exec("DownloadNotification.createChannel");
        assertEquals(0, host.exec(start("/video/a.wsdcf", "cid_a")));
        Unity.await(host, () -> status("cid_a") == 4);

        // Every status message names the task as cid_a_3_1_0, and three of them are expected for
        // this download.
        assertEquals(List.of("DownloadManager.OnDownloadStatusChanged(cid_a_3_1_0)"), Unity.messages().stream().distinct().collect(Collectors.toList()));
        assertEquals(3, Unity.messages().size());
        assertEquals(1.0f, exec("DownloadPlugin.getProgress cid_a 3 1 0"));
        assertEquals(0, exec("DownloadPlugin.getErrorCode cid_a 3 1 0"));
        assertTrue(((String) exec("DownloadPlugin.getDownloadTaskData")).contains("\"contentId\":\"cid_a\""));
        // The finished file is the only one in the folder, has the expected name with its trailing
        // number, and holds exactly CONTENT; one notification is posted.
        String[] files = downloadDir().list();
        assertEquals(1, files.length);
        assertTrue(files[0].matches("cid_a=3=1=1=0=\\d+\\.wsdcf"));
        assertTrue(Arrays.equals(CONTENT, Files.readAllBytes(new File(downloadDir(), files[0]).toPath())));
        NotificationManager notifications = (NotificationManager) host.activity().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        // finishTask leaves the status at 4 and the download listed among downloaded files.
        exec("DownloadPlugin.finishTask cid_a 3 1 0");
        assertEquals(4, status("cid_a"));
        assertTrue(((String) exec("DownloadPlugin.getDownloadedFilesAndDirectoriesData")).contains("\"contentId\":\"cid_a\""));
    }

    /** Pauses a download part way, then starts it again; gives the length kept at the pause. */
    private long pauseAndResume(String path, String contentId) throws Exception {
        slow = true;
        exec(start(path, contentId));
        File tmp = new File(downloadDir(), contentId + "=3=1=1=0.wsdcf.tmp");
        // Waiting for bytes in the .tmp file makes the pause land mid-transfer; the throttle is
        // turned off before resuming so the rest arrives quickly.
        Unity.await(host, () -> tmp.length() > 0);
        assertEquals(0, exec("DownloadPlugin.pause " + contentId + " 3 1 0"));
        assertEquals(3, status(contentId));
        slow = false;
        long kept = tmp.length();
        // The kept length must be partial: above 0 and below 300,000 bytes.
        assertTrue(kept > 0 && kept < CONTENT.length);

        exec(start(path, contentId));
        Unity.await(host, () -> status(contentId) == 4);
        return kept;
    }

    @Test
    public void pausedDownloadResumesWithARangeRequest() throws Exception {
        long kept = pauseAndResume("/video/b.wsdcf", "cid_b");
        RecordedRequest resumed = null;
        // Drains recorded requests until none arrives within a second and keeps the last one with
        // a Range header; it must start at the kept length, e.g. bytes=120000- after 120000 kept
        // bytes.
        for (RecordedRequest r; (r = server.takeRequest(1, TimeUnit.SECONDS)) != null; ) {
            if (r.getHeader("Range") != null) resumed = r;
        }
        assertTrue(resumed.getHeader("Range").startsWith("bytes=" + kept + "-"));
        String[] files = downloadDir().list();
        assertTrue(Arrays.equals(CONTENT, Files.readAllBytes(new File(downloadDir(), files[0]).toPath())));
    }

    @Test
    public void resumeFromAServerThatIgnoresTheRangeWritesTheFileAfresh() throws Exception {
        // Under /whole the range is ignored and the full body returned, so the file must equal
        // CONTENT rather than the kept bytes followed by the whole body.
        pauseAndResume("/whole/e.wsdcf", "cid_e");
        String[] files = downloadDir().list();
        assertTrue(Arrays.equals(CONTENT, Files.readAllBytes(new File(downloadDir(), files[0]).toPath())));
    }

    @Test
    public void halfFinishedDownloadsComeBackAsFailedTasksAfterARestart() throws Exception {
        slow = true;
        exec(start("/video/d.wsdcf", "cid_d"));
        File tmp = new File(downloadDir(), "cid_d=3=1=1=0.wsdcf.tmp");
        Unity.await(host, () -> tmp.length() > 0);
        exec("DownloadPlugin.pause cid_d 3 1 0");
        host.waitFor(200);

        // After the new process the task is unknown (-1) until addErrorTaskFromTmpFiles turns the
        // leftover .tmp file into a failed task (5); the file stays until cancel deletes it.
        Unity.newProcess();
        assertEquals(-1, status("cid_d"));
        exec("DownloadPlugin.addErrorTaskFromTmpFiles");
        assertEquals(5, status("cid_d"));
        assertTrue(((String) exec("DownloadPlugin.getDownloadTaskData")).contains("\"contentId\":\"cid_d\""));
        assertTrue(tmp.exists());
        assertEquals(0, exec("DownloadPlugin.cancel cid_d 3 1 0"));
        host.waitFor(200);
        assertFalse(tmp.exists());
    }

    @Test
    public void cancelRemovesTheTemporaryFileAndAFourthTaskIsRefused() throws Exception {
        slow = true;
        // Three tasks are accepted and a fourth is answered with 3; once one is cancelled its .tmp
        // file is gone, its status is -1, and the fourth is accepted.
        for (String id : new String[]{"cid_1", "cid_2", "cid_3"}) {
            assertEquals(0, exec(start("/video/" + id, id)));
        }
        assertEquals(3, exec(start("/video/cid_4", "cid_4")));
        File tmp = new File(downloadDir(), "cid_1=3=1=1=0.wsdcf.tmp");
        Unity.await(host, () -> tmp.length() > 0);
        assertEquals(0, exec("DownloadPlugin.cancel cid_1 3 1 0"));
        host.waitFor(200);
        assertFalse(tmp.exists());
        assertEquals(-1, exec("DownloadPlugin.getStatus cid_1 3 1 0 \"\""));
        assertEquals(0, exec(start("/video/cid_4", "cid_4")));
    }

    @Test
    public void serverErrorAndMobileNetworkUnderWifiOnlyFailAndStopTheirTimers() throws Exception {
        // Counts threads named Timer- first; both failed downloads must stop their timers so the
        // count returns to this value.
        long timers = timerThreads();
        // /missing gets a 404, which fails the task with error code -1.
        exec(start("/missing", "cid_x"));
        Unity.await(host, () -> status("cid_x") == 5);
        assertEquals(-1, exec("DownloadPlugin.getErrorCode cid_x 3 1 0"));

        // On a mobile network the download fails with error code -1 and logs
        // not_allowed_mobile_download.
        UnityHost.useNetwork(ConnectivityManager.TYPE_MOBILE);
        exec(start("/video/c.wsdcf", "cid_c"));
        Unity.await(host, () -> status("cid_c") == 5);
        assertEquals(-1, exec("DownloadPlugin.getErrorCode cid_c 3 1 0"));
        assertTrue(Unity.logged("Analytics", "logEvent not_allowed_mobile_download"));
        Unity.await(host, () -> timerThreads() == timers);
    }

    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /**
     * Wraps host.exec so lambdas and helpers can call it without a throws clause; any exception
     * becomes an AssertionError that fails the test.
     */
    private Object exec(String line) {
        try {
            return host.exec(line);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
