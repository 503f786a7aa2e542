/*
 * Tests moving downloaded files through the plugin's queue. addMoveFile queues a move, and
 * moveFiles runs the queue and reports completion, failure or cancel as host messages that the
 * tests await. The class uses an SD-card shadow, and each test inserts a card before launching, so
 * both the root and the card exist. getStatus shows where a file's row now points: 4 where it is,
 * -1 where it is not.
 */
package com.galratix.app.vrplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** Job 13: moving downloaded files between folders and storages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnityHost.WithSdCard.class)
public class MoveTest {
    private final UnityHost host = new UnityHost();
    private File root;
    private File card;

    @Before
    public void launch() throws Exception {
        Unity.newProcess();
        card = UnityHost.insertSdCard();
        host.launch(CustomUnityPlayerActivity.class, null);
        root = host.activity().getExternalFilesDir(null);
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
        // Opens the progress dialog that the move updates; after the 3 MiB move its bar reads 3.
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
    public void sameNamedFileAtTheDestinationIsReplacedAndAMissingFileFailsItsMove() throws Exception {
        Unity.file(root, NAME, 3 << 20);
        // A 1 MiB file of the same name already sits in Trip. After the move it is 3 MiB, so the
        // incoming file replaced it.
        Unity.file(new File(root, "Trip"), NAME, 1 << 20);
        File missing = Unity.file(root, "cid_n=3=1=1=0=1000.wsdcf", 1);
        host.exec("DownloadPlugin.getDownloadedFilesAndDirectoriesData");
        host.exec("DownloadPlugin.addMoveFile " + FILE_TO_TRIP);
        host.exec("DownloadPlugin.moveFiles");
        Unity.await(host, () -> Unity.messages().contains("DownloadFolderManager.OnMoveFileCompletedNative()"));
        assertEquals(3 << 20, new File(root, "Trip/" + NAME).length());

        // The disk copy is deleted after listing, so the row remains. The move fails with code 2,
        // and the row stays at the root.
        assertTrue(missing.delete());
        host.exec("DownloadPlugin.addMoveFile cid_n 3 1 3d_horizontal_180 false 1000 0 \"\" 0 Trip");
        host.exec("DownloadPlugin.moveFiles");
        Unity.await(host, () -> Unity.messages().contains("DownloadFolderManager.OnMoveFileFailedNative(2)"));
        assertEquals(4, host.exec("DownloadPlugin.getStatus cid_n 3 1 0 \"\""));
        assertEquals(-1, host.exec("DownloadPlugin.getStatus cid_n 3 1 0 Trip"));
    }

    @Test
    public void fileMovesIntoAFolderMadeOnTheCard() throws Exception {
        assertEquals(true, host.exec("CapacityPlugin.CanUseExternalStorage"));
        // The expected free space is the card's free bytes in GiB, within 0.01.
        assertEquals(card.getFreeSpace() / Math.pow(1024, 3), (Float) host.exec("CapacityPlugin.GetAvailableExternalCapacityGB"), 0.01);
        Unity.file(root, NAME, 3 << 20);
        host.exec("DownloadPlugin.getDownloadedFilesAndDirectoriesData");
        // A storage argument of 1 creates the folder on the card.
        host.exec("DownloadPlugin.createFolder Trip 1");
        assertTrue(new File(card, "Trip").isDirectory());

        host.exec("DownloadPlugin.addMoveFile cid_m 3 1 3d_horizontal_180 false 1000 0 \"\" 1 Trip");
        host.exec("DownloadPlugin.moveFiles");
        Unity.await(host, () -> Unity.messages().contains("DownloadFolderManager.OnMoveFileCompletedNative()"));
        assertFalse(new File(root, NAME).exists());
        assertEquals(3 << 20, new File(card, "Trip/" + NAME).length());
    }

    @Test
    public void moveToTheCardIsCanceledAndLeftoversAreCleaned() throws Exception {
        // At 512 MiB the copy is still running when the stop arrives.
        Unity.file(root, NAME, 512L << 20);
        host.exec("DownloadPlugin.getDownloadedFilesAndDirectoriesData");
        host.exec("DownloadPlugin.addMoveFile cid_m 3 1 3d_horizontal_180 false 1000 0 \"\" 1 \"\"");
        host.exec("DownloadPlugin.moveFiles");
        File moving = new File(card, NAME + ".moving");
        // The copy first writes a .moving file on the card; once it has bytes, the move is under
        // way.
        Unity.await(host, () -> moving.length() > 0);
        assertEquals(true, host.exec("DownloadPlugin.isMovingNow"));

        host.exec("DownloadPlugin.stopMoveFiles");
        assertEquals(true, host.exec("DownloadPlugin.isCancelingFileMove"));
        Unity.await(host, () -> Unity.messages().contains("DownloadFolderManager.OnMoveFileCanceledNative()"));
        // Cancelling deletes the partial .moving file and leaves the source at the root.
        assertFalse(moving.exists());
        assertTrue(new File(root, NAME).exists());

        Unity.file(root, "left=3=1=1=0=1.wsdcf.moving", 1);
        // A stray .moving file at the root is removed by this command, which returns 1 for this
        // single leftover.
        assertEquals(1, host.exec("DownloadPlugin.deleteCachedMoveFiles"));
    }
}
