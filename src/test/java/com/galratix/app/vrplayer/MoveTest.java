package com.galratix.app.vrplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Job 13: moving downloaded files between folders and storages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MoveTest.WithSdCard.class)
public class MoveTest {
    /** The device's removable card, which Robolectric's device lacks. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class WithSdCard extends ShadowContextImpl {
        static File card;

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            return new File[]{super.getExternalFilesDirs(type)[0], card};
        }
    }

    private final UnityHost host = new UnityHost();
    private File root;

    @Before
    public void launch() throws Exception {
        Unity.newProcess();
        host.launch(CustomUnityPlayerActivity.class, null);
        root = host.activity().getExternalFilesDir(null);
        WithSdCard.card = new File(root.getParentFile(), "sdcard/files");
        WithSdCard.card.mkdirs();
        ShadowEnvironment.setExternalStorageRemovable(WithSdCard.card, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static final String NAME = "cid_m=3=1=1=0=1000.wsdcf";
    // mylibraryId, quality, part, viewing type, monthly, downloaded at, from, from folder, to, to folder
    private static final String FILE_TO_TRIP = "cid_m 3 1 3d_horizontal_180 false 1000 0 \"\" 0 Trip";

    @Test
    public void fileMovesToAnotherFolderWithProgressAndItsRow() throws Exception {
        Unity.file(root, NAME, 3 << 20);
        host.exec("DownloadPlugin.getDownloadedFilesAndDirectoriesData");
        host.exec("DownloadPlugin.createFolder Trip 0");
        assertEquals(false, host.exec("DownloadPlugin.existsSameFileInDestinationFolder " + FILE_TO_TRIP));
        host.exec("DialogPlugin.showAlertViewProgress Moving Wait Stop 3");

        host.exec("DownloadPlugin.addMoveFile " + FILE_TO_TRIP);
        host.exec("DownloadPlugin.moveFiles");
        Unity.await(host, () -> Unity.messages().contains("DownloadFolderManager.OnMoveFileCompletedNative()"));

        assertEquals(3, ((ProgressBar) host.view("progressBar")).getProgress());
        assertFalse(new File(root, NAME).exists());
        assertTrue(new File(root, "Trip/" + NAME).exists());
        assertEquals(true, host.exec("DownloadPlugin.existsSameFileInDestinationFolder " + FILE_TO_TRIP));
        assertEquals(4, host.exec("DownloadPlugin.getStatus cid_m 3 1 0 Trip"));
        assertEquals(-1, host.exec("DownloadPlugin.getStatus cid_m 3 1 0 \"\""));
    }

    @Test
    public void moveToTheCardIsCanceledAndLeftoversAreCleaned() throws Exception {
        Unity.file(root, NAME, 512L << 20);
        host.exec("DownloadPlugin.getDownloadedFilesAndDirectoriesData");
        host.exec("DownloadPlugin.addMoveFile cid_m 3 1 3d_horizontal_180 false 1000 0 \"\" 1 \"\"");
        host.exec("DownloadPlugin.moveFiles");
        File moving = new File(WithSdCard.card, NAME + ".moving");
        Unity.await(host, () -> moving.length() > 0);
        assertEquals(true, host.exec("DownloadPlugin.isMovingNow"));

        host.exec("DownloadPlugin.stopMoveFiles");
        assertEquals(true, host.exec("DownloadPlugin.isCancelingFileMove"));
        Unity.await(host, () -> Unity.messages().contains("DownloadFolderManager.OnMoveFileCanceledNative()"));
        assertFalse(moving.exists());
        assertTrue(new File(root, NAME).exists());

        Unity.file(root, "left=3=1=1=0=1.wsdcf.moving", 1);
        assertEquals(1, host.exec("DownloadPlugin.deleteCachedMoveFiles"));
    }
}
