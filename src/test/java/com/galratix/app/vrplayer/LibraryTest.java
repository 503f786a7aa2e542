/*
 * Checks the downloaded-library commands against files written straight to the app's external
 * files directory. Each test resets process state and launches the player. The helper file()
 * writes a sized file at the root or in a named folder, and library() parses the JSON listing. The
 * listing is read again after each change, so tests see renames, deletions and row updates as the
 * commands report them.
 */
package com.galratix.app.vrplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Jobs 8, 9 and 12: the downloaded library, rights status of its files, and folders. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private final UnityHost host = new UnityHost();
    private File root;

    @Before
    public void launch() throws Exception {
        Unity.newProcess();
        host.launch(CustomUnityPlayerActivity.class, null);
        root = host.activity().getExternalFilesDir(null);
    }

    private File file(String folder, String name, long size) throws Exception {
        // An empty folder name means the root itself.
        return Unity.file(folder.isEmpty() ? root : new File(root, folder), name, size);
    }

    private JSONArray library() throws Exception {
        return new JSONArray((String) host.exec("DownloadPlugin.getDownloadedFilesAndDirectoriesData"));
    }

    @Test
    public void libraryListsFilesNewestFirstThenFoldersAndKeepsUpWithTheDisk() throws Exception {
        file("", "cid_old=3=1=1=0=1000.wsdcf", 1 << 20);
        File unknown = file("", "cid_new=2=1=999=1=5000.wsdcf", 10);
        file("Trip", "cid_in=3=2=0=0=3000.wsdcf", 10);
        // The .tmp file is left out. The other three are listed by their last name field, highest
        // first (5000, 3000, 1000), and the folder follows, giving 4 entries.
        file("", "cid_tmp=3=1=1=0.wsdcf.tmp", 10);

        JSONArray list = library();
        assertEquals(4, list.length());
        assertEquals("cid_new", list.getJSONObject(0).getString("contentId"));
        assertEquals("cid_in", list.getJSONObject(1).getString("contentId"));
        assertEquals("Trip", list.getJSONObject(1).getString("folderName"));
        assertEquals("cid_old", list.getJSONObject(2).getString("contentId"));
        JSONObject folder = list.getJSONObject(3);
        assertFalse(folder.has("contentId"));
        assertEquals("Trip", folder.getString("title"));
        // The file of 1 << 20 bytes, one MiB, reads back as 1.0.
        assertEquals(1.0f, host.exec("DownloadPlugin.getFileSizeMB cid_old 3 1 0 \"\""));

        // Updating a known id returns 0 and renames the file: the fourth field goes from 999 to 3
        // while the rest is kept. An unknown id returns 1.
        assertEquals(0, host.exec("DownloadPlugin.updateDownloadFileData cid_new 2 1 0 \"\" \"New title\" http://127.0.0.1/t.jpg 3d_vertical_180"));
        assertEquals(1, host.exec("DownloadPlugin.updateDownloadFileData cid_none 2 1 0 \"\" \"New title\" http://127.0.0.1/t.jpg 3d_vertical_180"));
        assertFalse(unknown.exists());
        assertTrue(new File(root, "cid_new=2=1=3=1=5000.wsdcf").exists());
        JSONObject updated = library().getJSONObject(0);
        assertEquals("New title", updated.getString("title"));
        assertEquals("3d_vertical_180", updated.getString("recommendedViewingType"));

        assertEquals(0, host.exec("DownloadPlugin.deleteDownloadedFile cid_old 3 1 0 \"\""));
        assertEquals(3, library().length());
        // A file removed straight from disk drops out of the next listing, from 3 entries to 2.
        assertTrue(new File(root, "Trip/cid_in=3=2=0=0=3000.wsdcf").delete());
        assertEquals(2, library().length());
    }

    @Test
    public void rightsStatusIsNoFileOrNotDrm() throws Exception {
        File plain = file("", "cid_plain=3=1=1=0=1000.wsdcf", 64);
        library();
        // A present non-DRM file gives 3; once it is gone, or for an id never listed, the status
        // is 2.
        assertEquals(3, host.exec("DownloadPlugin.getAuthDrmStatusCode cid_plain 3 1 0 \"\""));
        assertTrue(plain.delete());
        assertEquals(2, host.exec("DownloadPlugin.getAuthDrmStatusCode cid_plain 3 1 0 \"\""));
        assertEquals(2, host.exec("DownloadPlugin.getAuthDrmStatusCode cid_none 3 1 0 \"\""));
    }

    @Test
    public void foldersAreCreatedRenamedWithTheirRowsAndDeleted() throws Exception {
        assertEquals(0, host.exec("DownloadPlugin.createFolder Trip 0"));
        // Creating a folder that already exists returns 2.
        assertEquals(2, host.exec("DownloadPlugin.createFolder Trip 0"));
        assertEquals(0, host.exec("DownloadPlugin.createFolder Kept 0"));
        assertEquals(true, host.exec("DownloadPlugin.existsFolderInDest Trip 0"));
        assertEquals(false, host.exec("DownloadPlugin.existsFolderInDest Other 0"));
        file("Trip", "cid_in=3=2=1=0=3000.wsdcf", 10);
        library();

        // Renaming onto an existing folder name returns 2; a free name returns 0, and the file's
        // row follows to Travel.
        assertEquals(2, host.exec("DownloadPlugin.renameFolder Trip Kept 0"));
        assertEquals(0, host.exec("DownloadPlugin.renameFolder Trip Travel 0"));
        // 10 bytes is 10 / 1048576, about 9.5e-6 MB, which is within 1e-5 of 1e-5.
        assertEquals(1.0e-5f, (Float) host.exec("DownloadPlugin.getFileSizeMB cid_in 3 2 0 Travel"), 1e-5f);
        assertEquals("Travel", library().getJSONObject(0).getString("folderName"));

        assertEquals(0, host.exec("DownloadPlugin.deleteFolder Travel 0"));
        assertFalse(new File(root, "Travel").exists());
        // After the folder is deleted, the file's status there is -1 and only the Kept folder is
        // listed.
        assertEquals(-1, host.exec("DownloadPlugin.getStatus cid_in 3 2 0 Travel"));
        assertEquals(1, library().length());
    }
}
