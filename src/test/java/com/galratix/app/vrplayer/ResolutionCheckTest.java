/*
 * Runs ResolutionCheck with an AVC decoder added through UnityHost.addAvcDecoder before launch.
 * The checker is built and run on the Unity thread, and each listener result is gathered in a
 * list. One test lets the checker write and play its clip, and expects OK followed by a
 * ResolutionCheck stats log. The other deletes the clip before running and expects NG.
 */
package com.galratix.app.vrplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galratix.resolutionchecklibrary.ResolutionCheck;
import com.galratix.resolutionchecklibrary.ResolutionCheckListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Job 17: whether the device plays a clip of a given size, and the stats report. */
@RunWith(RobolectricTestRunner.class)
public class ResolutionCheckTest {
    private final UnityHost host = new UnityHost();
    private final List<Integer> results = new ArrayList<>();
    /**
     * Each result the check reports is appended, so the assertions also prove that exactly one
     * result arrived.
     */
    private final ResolutionCheckListener listener = results::add;

    @Before
    public void launch() {
        UnityHost.addAvcDecoder();
        host.launch(CustomUnityPlayerActivity.class, null);
    }

    @Test
    public void eightKClipIsWrittenPlayedAndReported() throws Exception {
        // Building the check is expected to write check.mp4 into the files directory, which the
        // length check confirms.
        ResolutionCheck check = host.onUnityThread(() -> new ResolutionCheck(host.activity(), 7680, 3840, "user1"));
        File clip = new File(host.activity().getFilesDir(), "check.mp4");
        assertTrue(clip.length() > 0);

        check.setListener(listener);
        host.onUnityThread(() -> {
            check.run(null);
            return null;
        });
        Unity.await(host, () -> !results.isEmpty());
        assertEquals(List.of(ResolutionCheck.OK), results);
        // The stats line is awaited separately, because it may be logged after the OK result.
        Unity.await(host, () -> Unity.logged("ResolutionCheck", "[i3_check_resolution]"));
    }

    @Test
    public void playerErrorGivesNg() throws Exception {
        ResolutionCheck check = host.onUnityThread(() -> new ResolutionCheck(host.activity(), 3840, 1920));
        // delete returns true only if the constructor had written the file, so this also checks
        // that the clip was created.
        assertTrue(new File(host.activity().getFilesDir(), "check.mp4").delete());

        check.setListener(listener);
        host.onUnityThread(() -> {
            check.run(null);
            return null;
        });
        Unity.await(host, () -> !results.isEmpty());
        assertEquals(List.of(ResolutionCheck.NG), results);
    }
}
