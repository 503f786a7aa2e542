/*
 * Launches CustomUnityPlayerActivity with a vrplayer deep link, recreates the activity, and sends
 * one media key and one volume key. It then checks which lines Unity received.
 */
package com.galratix.app.vrplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher activity started by the host, with a deep link and remote keys. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void deepLinkIsForwardedOnceAndMediaKeysReachUnity() throws Exception {
        UnityHost host = new UnityHost();
        host.launch(CustomUnityPlayerActivity.class, Uri.parse("vrplayer://play?content=abc"));
        // Recreating the activity brings the same launch Uri back, so the count below checks that
        // it is not forwarded a second time.
        host.activity().recreate();
        host.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        host.key(KeyEvent.KEYCODE_VOLUME_UP);

        // Exactly one OnOpenUrl line must appear across both activity instances.
        assertEquals(1, Unity.messages().stream().filter(m -> m.startsWith("SchemeManager.OnOpenUrl")).count());
        assertTrue(Unity.messages().contains("SchemeManager.OnOpenUrl(vrplayer://play?content=abc)"));
        assertTrue(Unity.messages().contains("RemoteControllerManager.OnRemoteControlPlayPauseNative()"));
        // Volume up reaches Unity as its key code, 24, through the key-event log method, while
        // play/pause has its own callback.
        assertTrue(Unity.messages().contains("RemoteControllerManager.OnRemoteControlSendKeyEventLogNative(24)"));
    }
}
