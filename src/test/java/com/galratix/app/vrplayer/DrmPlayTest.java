/*
 * Drives playback of a downloaded DRM file through the host's command strings, against a local
 * rights server started on a free port for each test. Setup resets process state, launches the
 * player, signs out, writes one DRM file whose issuer points at that server, and lists the library
 * so the file is known. Tests then decode it and check status codes, host messages, the rights
 * screen and that no rights get stored.
 */
package com.galratix.app.vrplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.List;

import jp.co.ixnerex.drm.android.browser.AcquireRightsActivity;
import jp.co.ixnerex.drm.android.pub.WsdTerminalStorage;
import jp.co.ixnerex.drm.android.pub.WsdcfPackage;
import rightsserver.RightsServer;

/** Job 10: playing a downloaded DRM file runs up to the rights server, which always refuses. */
@RunWith(RobolectricTestRunner.class)
public class DrmPlayTest {
    private final UnityHost host = new UnityHost();
    private HttpServer rightsServer;
    private String rightsIssuer;
    private File root;

    @Before
    public void launch() throws Exception {
        Unity.newProcess();
        // Port 0 lets the system pick a free port; the issuer URL is built from the bound port.
        rightsServer = RightsServer.start(0);
        rightsIssuer = "http://127.0.0.1:" + rightsServer.getAddress().getPort() + "/rights";
        host.launch(CustomUnityPlayerActivity.class, null);
        host.exec("LoginPlugin.logout");
        root = host.activity().getExternalFilesDir(null);
        DrmFile.write(new File(root, "cid_drm=3=1=1=0=1000.wsdcf"), rightsIssuer);
        // Listing the library picks up the new file before tests address it by content id.
        host.exec("DownloadPlugin.getDownloadedFilesAndDirectoriesData");
    }

    @After
    public void stop() {
        rightsServer.stop(0);
        // The flag is static, so it is cleared here to keep one test's state from reaching the
        // next.
        PassCodePlugin.IsAuthenticating = false;
    }

    /**
     * The empty quoted folder argument addresses the top level, where setup wrote the file.
     */
    private static final String DECODE = "DownloadPlugin.decodeDownloadedFile cid_drm 3 1 0 \"\"";

    private AcquireRightsActivity rightsScreen() throws Exception {
        // Waits until the host's current activity is the rights screen.
        Unity.await(host, () -> host.activity() instanceof AcquireRightsActivity);
        return (AcquireRightsActivity) host.activity();
    }

    @Test
    public void withoutSignInNoSessionIsIssued() throws Exception {
        // Signed out, the status is 1 and decode returns 0, yet the only message reports a failed
        // session-id issue.
        assertEquals(1, host.exec("DownloadPlugin.getAuthDrmStatusCode cid_drm 3 1 0 \"\""));
        assertEquals(0, host.exec(DECODE));
        assertEquals(List.of("DownloadManager.OnFailedIssueSessionIdNative(1)"), Unity.messages());
    }

    @Test
    public void refusedRightsStoreNothingAndReportOneDrmError() throws Exception {
        host.exec("LoginPlugin.showLoginView");
        assertEquals(0, host.exec(DECODE));
        Unity.await(host, () -> Unity.messages().contains("DownloadManager.OnDrmErrorNative(2)"));
        // The extra 300 ms gives a second error report time to arrive, so the count of one below
        // is meaningful.
        host.waitFor(300);

        assertEquals(1, Collections.frequency(Unity.messages(), "DownloadManager.OnDrmErrorNative(2)"));
        assertFalse(PassCodePlugin.IsAuthenticating);
        assertTrue(host.activity() instanceof CustomUnityPlayerActivity);
        // After the refusal the status stays 1, and the store still has no constraints for the
        // file.
        assertEquals(1, host.exec("DownloadPlugin.getAuthDrmStatusCode cid_drm 3 1 0 \"\""));
        assertEquals(null, WsdTerminalStorage.getRightsStore(host.activity()).getConstraintsOrNull(
                WsdcfPackage.extractor().readMetadata(new File(root, "cid_drm=3=1=1=0=1000.wsdcf")), false));
    }

    @Test
    public void leavingTheRightsScreenWhileTheServerIsDownReportsADrmError() throws Exception {
        // The server is stopped before decoding, so the rights screen cannot reach it.
        rightsServer.stop(0);
        host.exec("LoginPlugin.showLoginView");
        assertEquals(0, host.exec(DECODE));
        AcquireRightsActivity screen = rightsScreen();
        assertTrue(PassCodePlugin.IsAuthenticating);
        // The rights screen receives the content URI and the issuer as intent extras.
        assertEquals(DrmFile.CONTENT_URI, screen.getIntent().getStringExtra("jp.co.ixnerex.drm.android.pub.ContentUri"));
        assertEquals(rightsIssuer, screen.getIntent().getStringExtra("jp.co.ixnerex.drm.android.pub.RightsIssuer"));

        // Back is pressed at most three times, stopping as soon as the screen is no longer on top.
        for (int i = 0; i < 3 && host.activity() == screen; i++) {
            host.exec("key KEYCODE_BACK");
        }
        Unity.await(host, () -> !PassCodePlugin.IsAuthenticating);
        assertTrue(host.activity() instanceof CustomUnityPlayerActivity);
        assertTrue(Unity.messages().contains("DownloadManager.OnDrmErrorNative(2)"));
    }

    @Test
    public void fileThatIsNotDrmOpensNothing() throws Exception {
        File plain = new File(root, "cid_plain=3=1=1=0=2000.wsdcf");
        assertTrue(plain.createNewFile());
        host.exec("DownloadPlugin.getDownloadedFilesAndDirectoriesData");
        host.exec("LoginPlugin.showLoginView");
        // An empty file is not DRM: decode returns 2, no rights screen opens and the message count
        // stays at one.
        assertEquals(2, host.exec("DownloadPlugin.decodeDownloadedFile cid_plain 3 1 0 \"\""));
        assertFalse(host.activity() instanceof AcquireRightsActivity);
        assertEquals(1, Unity.messages().size());
    }
}
