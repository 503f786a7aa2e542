/*
 * Builds an old-layout library, with a version 5 database row and two old-style file names, then
 * runs the migration command once. Before launch, two static database helper fields are cleared,
 * so the migration opens the database made in this test rather than an instance cached by an
 * earlier test.
 */
package com.galratix.app.vrplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Job 11: files and rows of the old app versions take the current names. */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {
    private final UnityHost host = new UnityHost();

    @Before
    public void launch() {
        Unity.newProcess();
        ReflectionHelpers.setStaticField(OldVerDownloadContentDao.class, "DB_HELPER", null);
        ReflectionHelpers.setStaticField(OldVerDatabaseUtil.class, "INSTANSE", null);
        host.launch(CustomUnityPlayerActivity.class, null);
    }

    @Test
    public void oldDatabaseRowsAndOldFileNamesAreMigrated() throws Exception {
        File root = host.activity().getExternalFilesDir(null);
        root.mkdirs();
        File old = new File(root, "12345.wsdcf");
        assertTrue(old.createNewFile());
        // The modification time becomes the last name field: 1_600_000_000_000 turns into
        // 1600000000000.
        assertTrue(old.setLastModified(1_600_000_000_000L));
        File v6 = new File(root, "cid_v6=3=1=1=0.wsdcf");
        assertTrue(v6.createNewFile());
        assertTrue(v6.setLastModified(1_650_000_000_000L));

        File dbFile = host.activity().getDatabasePath("DmmVRPlayer");
        dbFile.getParentFile().mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null)) {
            db.execSQL("CREATE TABLE download_contents (_id INTEGER PRIMARY KEY, title TEXT, product_id TEXT, content_id TEXT, bitrate INTEGER, part INTEGER, dir_path TEXT, file_name TEXT, file_type TEXT, thumbnail_url TEXT, recommend_view_type TEXT)");
            // The old database must be at version 5 for the migration under test.
            db.setVersion(5);
            ContentValues row = new ContentValues();
            row.put("content_id", "cid_old");
            row.put("bitrate", 6000);
            row.put("part", 2);
            row.put("dir_path", root.getPath());
            row.put("file_name", "12345.wsdcf");
            row.put("recommend_view_type", "panorama");
            db.insert("download_contents", null, row);
        }

        assertEquals(true, host.exec("DownloadPlugin.migrateDownloadFile false"));

        assertFalse(old.exists());
        // The new name takes the content id and the part 2 from the row, and the time from the
        // file.
        assertTrue(new File(root, "cid_old=3=2=0=0=1600000000000.wsdcf").exists());
        assertFalse(v6.exists());
        // A name already in the newer form, but lacking a time, gets the file's modification time
        // appended.
        assertTrue(new File(root, "cid_v6=3=1=1=0=1650000000000.wsdcf").exists());
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            // Migrated rows are removed from the old table, and the listing now shows cid_old.
            assertEquals(0, android.database.DatabaseUtils.queryNumEntries(db, "download_contents"));
        }
        assertTrue(((String) host.exec("DownloadPlugin.getDownloadedFilesAndDirectoriesData")).contains("\"contentId\":\"cid_old\""));
    }
}
