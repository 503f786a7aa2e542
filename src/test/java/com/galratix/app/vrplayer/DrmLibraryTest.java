/*
 * Exercises the DRM library directly under Robolectric, sharing only the application context
 * across tests. It reads metadata from a DrmFile-built file, turns constraints into license texts,
 * checks the storage list against the mounts table, and checks that HDMI broadcasts change a
 * registry state that later instances still see.
 */
package com.galratix.app.vrplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Date;
import java.util.List;

import jp.co.ixnerex.drm.android.os.StorageListKeeper;
import jp.co.ixnerex.drm.android.os.hdmi.HdmiBroadcastReceiver;
import jp.co.ixnerex.drm.android.os.hdmi.HdmiRegistry;
import jp.co.ixnerex.drm.android.pub.WsdConstraints;
import jp.co.ixnerex.drm.android.pub.WsdMetadata;
import jp.co.ixnerex.drm.android.pub.WsdTerminalStorage;
import jp.co.ixnerex.drm.android.pub.WsdcfPackage;
import jp.co.ixnerex.drm.typical.ContentDisplayName;
import jp.co.ixnerex.drm.typical.LicenseDescription;
import jp.co.ixnerex.toolbox.os.TbProcMounts;

/** Jobs 26 and 27: rights records and texts, the storage list and the HDMI state. */
@RunWith(RobolectricTestRunner.class)
public class DrmLibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void metadataIsReadAndNoRightsAreStored() throws Exception {
        // The issuer is written with http and another host. The assertion below expects the https
        // address on a different host, so reading the metadata rewrites the issuer.
        File file = DrmFile.write(new File(app.getFilesDir(), "c.wsdcf"), "http://api.legacy-service.example/rights?c=1");
        WsdMetadata meta = WsdcfPackage.extractor().readMetadata(file);
        assertEquals(DrmFile.CONTENT_URI, meta.contentUri);
        assertEquals("video/mp4", meta.contentType);
        assertEquals("https://api.drm-service.example/rights?c=1", meta.rightsIssuer);
        // The name joins the written headers: Content-Name "Test clip", then X-Split " 1/2", then
        // X-Bitrate in parentheses " (6000kbps)".
        assertEquals("Test clip 1/2 (6000kbps)", ContentDisplayName.composeOrNull(app.getResources(), meta));
        // Nothing was ever acquired for this content, so the rights store holds no constraints for
        // it.
        assertNull(WsdTerminalStorage.getRightsStore(app).getConstraintsOrNull(meta, false));
        // The OrNull variant returns null for a file that does not exist.
        assertNull(WsdcfPackage.extractor().readMetadataOrNull(new File(app.getFilesDir(), "missing.wsdcf")));
    }

    @Test
    public void licenseTextsFollowTermAndCount() {
        LicenseDescription texts = new LicenseDescription(app);
        long now = System.currentTimeMillis();
        // Terms: unlimited has no bounds, inside runs from one second ago to one day ahead
        // (86_400_000 ms), and over ended one second ago.
        WsdConstraints.Term unlimited = WsdConstraints.Term.make(null, null);
        WsdConstraints.Term inside = WsdConstraints.Term.make(new Date(now - 1000), new Date(now + 86_400_000L));
        WsdConstraints.Term over = WsdConstraints.Term.make(new Date(now - 2000), new Date(now - 1000));

        assertEquals("No license has been acquired.", texts.getJoinedText("|", null));
        assertEquals("The license never expires.", texts.getJoinedText("|", new WsdConstraints(null, unlimited)));
        assertEquals("3 plays remain.", texts.getJoinedText("|", new WsdConstraints(3, unlimited)));
        assertEquals("The license has expired.", texts.getJoinedText("|", new WsdConstraints(null, over)));
        // A count of 0 outweighs a term still in force: the text is the invalid one, with no date.
        assertEquals("The license is no longer valid.", texts.getJoinedText("|", new WsdConstraints(0, inside)));
        String both = texts.getJoinedText("|", new WsdConstraints(2, inside));
        // With both a running term and a count, the two texts are joined by the separator, date
        // text first and count second.
        assertTrue(both, both.matches("Valid until .+ .+\\|2 plays remain\\."));
    }

    @Test
    public void storageListFollowsTheMountsTable() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The list held before the fetch decides whether an update broadcast is expected at the
        // end.
        List<String> before = StorageListKeeper.list();
        StorageListKeeper.fetch(app);
        List<String> mounted = TbProcMounts.getSdCardDirectories();
        // The list is polled up to 100 times at 20 ms, about two seconds, until it equals the
        // mounts table.
        for (int i = 0; i < 100 && !StorageListKeeper.list().equals(mounted); i++) {
            Thread.sleep(20);
        }
        assertEquals(mounted, StorageListKeeper.list());
        // Runs queued main-looper work so any broadcast sent by the fetch is recorded before the
        // check.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        List<Intent> sent = org.robolectric.Shadows.shadowOf(app).getBroadcastIntents();
        // An update broadcast is expected exactly when the fetched list differs from the earlier
        // one.
        assertEquals(!before.equals(mounted), sent.stream().anyMatch(i -> StorageListKeeper.ACTION_LIST_UPDATED.equals(i.getAction())));
    }

    @Test
    public void hdmiBroadcastsAreRecordedForTheRegistry() {
        app.registerReceiver(new HdmiBroadcastReceiver(), HdmiBroadcastReceiver.newIntentFilter());
        // A fresh registry is built for each check, so the state set by the receiver is kept
        // outside any one instance.
        assertFalse(new HdmiRegistry(app).isPluggedIn());
        app.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(new HdmiRegistry(app).isPluggedIn());
        // A second, vendor-specific action with a string state turns the recorded state back off.
        app.sendBroadcast(new Intent("com.sonyericsson.intent.action.HDMI_EVENT")
                .putExtra("com.sonyericsson.intent.extra.HDMI_STATE", "HDMI_NOT_IN_USE"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(new HdmiRegistry(app).isPluggedIn());
    }
}
