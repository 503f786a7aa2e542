/*
 * Exercises the error paths of ExamplePlayerActivity against a local RightsServer. The paths are a
 * file that is not DRM, refused rights, a server stopped before the rights screen, and an SSL
 * warning inside the rights WebView. Each test writes a clip through DrmFile into the app's files
 * directory and launches the player with that file's Uri. Each then polls with Unity.await until
 * the expected dialog or activity appears. Dialog buttons are clicked by Android id: button1 is
 * the positive button and button2 the negative one.
 */
package com.galratix.app.vrplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Date;

import jp.co.ixnerex.drm.typical.AcquireRightsActivityLv8;
import rightsserver.RightsServer;

/** Job 25: the library's player screen, through its example. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    private final UnityHost host = new UnityHost();
    private HttpServer rightsServer;
    private File dir;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port; the helper below reads the actual port from
        // getAddress.
        rightsServer = RightsServer.start(0);
        dir = org.robolectric.RuntimeEnvironment.getApplication().getFilesDir();
    }

    @After
    public void stop() {
        rightsServer.stop(0);
    }

    private File drmClipFromTheRightsServer() throws java.io.IOException {
        return DrmFile.write(new File(dir, "clip.wsdcf"), "http://127.0.0.1:" + rightsServer.getAddress().getPort() + "/rights");
    }

    /** The dialog in front shows the text, and its button closes the player. */
    private void dialogSaysAndItsButtonClosesThePlayer(String text) throws Exception {
        // android.R.id.message is the text view that AlertDialog uses for its message.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(text, message.getText().toString());
        host.exec("click button1");
        // isFinishing shows that clicking the positive button asked the player activity to finish.
        assertTrue(host.activity().isFinishing());
    }

    @Test
    public void fileThatIsNotDrmShowsTheLoadFailedDialog() throws Exception {
        File plain = new File(dir, "plain.mp4");
        // createNewFile makes an empty file, which has no DRM header to load.
        assertTrue(plain.createNewFile());
        host.launch(ExamplePlayerActivity.class, Uri.fromFile(plain));
        // instanceof is false while no dialog exists yet (null), so the wait keeps polling instead
        // of failing on the first check.
        Unity.await(host, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        dialogSaysAndItsButtonClosesThePlayer("The content could not be loaded.");
    }

    @Test
    public void refusedRightsShowTheLicenseErrorAndItsButtonClosesThePlayer() throws Exception {
        File drm = drmClipFromTheRightsServer();
        host.launch(ExamplePlayerActivity.class, Uri.fromFile(drm));
        // The activity check passes only once the player is back in front after the rights screen.
        Unity.await(host, () -> host.activity() instanceof ExamplePlayerActivity && ShadowDialog.getLatestDialog().isShowing());
        dialogSaysAndItsButtonClosesThePlayer("The license could not be acquired.");
    }

    @Test
    public void leavingTheRightsScreenWhileTheServerIsDownClosesThePlayer() throws Exception {
        File drm = drmClipFromTheRightsServer();
        // Stopping the server before launch leaves the rights screen with nothing to reach.
        rightsServer.stop(0);
        host.launch(ExamplePlayerActivity.class, Uri.fromFile(drm));
        Unity.await(host, () -> host.activity() instanceof AcquireRightsActivityLv8);
        // Presses back at most three times, and stops as soon as the rights screen has left the
        // front.
        for (int i = 0; i < 3 && host.activity() instanceof AcquireRightsActivityLv8; i++) {
            host.exec("key KEYCODE_BACK");
        }
        assertTrue(host.activity() instanceof ExamplePlayerActivity);
        assertTrue(host.activity().isFinishing());
    }

    @Test
    public void sslWarningListsTheErrorsAndItsButtonsProceedOrCancel() throws Exception {
        // The https URL points at port 1 on the loopback address. The SSL callback below is called
        // by hand, so no real handshake takes place.
        File drm = DrmFile.write(new File(dir, "clip.wsdcf"), "https://127.0.0.1:1/rights");
        host.launch(ExamplePlayerActivity.class, Uri.fromFile(drm));
        Unity.await(host, () -> host.activity() instanceof AcquireRightsActivityLv8);
        // Assumes the WebView is the first child of the content view.
        WebView webView = (WebView) ((android.view.ViewGroup) host.activity().findViewById(android.R.id.content)).getChildAt(0);
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("CN=x", "CN=y", new Date(), new Date()), "https://rights.example/get");
        // With SSL_UNTRUSTED and SSL_EXPIRED both set, the dialog is expected to list two items.
        error.addError(SslError.SSL_EXPIRED);
        // Index 0 records proceed and index 1 records cancel, so each click can be checked on its
        // own.
        boolean[] handled = new boolean[2];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                handled[0] = true;
            }

            @Override
            public void cancel() {
                handled[1] = true;
            }
        };
        // Robolectric's shadow exposes the WebViewClient, so the error is delivered straight to
        // the client.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, error);
        host.settle();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = String.valueOf(((TextView) warning.findViewById(jp.co.ixnerex.drm.typical.R.id.wsdrm_typical_message2)).getText());
        // The message names the host taken from the error's URL, rights.example, not the rights
        // address written into the clip.
        assertEquals("The certificate of rights.example has a problem. Do you want to continue?", text);
        android.view.ViewGroup items = warning.findViewById(jp.co.ixnerex.drm.typical.R.id.wsdrm_typical_placeholder);
        assertEquals(2, items.getChildCount());
        // "Continue" is the dialog's negative button; the positive one cancels.
        assertEquals("Continue", warning.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // button2 is the negative button, which this dialog labels Continue, so the handler's
        // proceed must run.
        host.exec("click button2");
        assertTrue(handled[0] && !handled[1]);

        // Clears the proceed flag before raising the same error again, so the positive button can
        // be seen to call only cancel.
        handled[0] = false;
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, error);
        host.settle();
        host.exec("click button1");
        assertTrue(!handled[0] && handled[1]);
    }
}
