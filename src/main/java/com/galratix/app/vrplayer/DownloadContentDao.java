/*
 * Room data-access interface for the download_contents table. Most lookups, updates and deletes
 * identify a row by content id, quality, part, destination and folder name together, while the
 * generated id is used only by the whole-entity insert and update methods. Every list query keeps
 * just the rows whose error_code is above 0, so a row saved with 0 or a negative code is invisible
 * to them.
 */
package com.galratix.app.vrplayer;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import io.reactivex.Completable;

@Dao
public interface DownloadContentDao {

    /**
     * Rows above 500 are a subset of the rows that getAllContents returns.
     */
    @Query("SELECT * FROM download_contents WHERE error_code > 500")
    DownloadContentEntity[] getErrorContents();

    @Query("SELECT * FROM download_contents WHERE error_code > 0")
    DownloadContentEntity[] getAllContents();

    @Query("SELECT * FROM download_contents WHERE error_code > 0 AND destination = :dest")
    DownloadContentEntity[] getContentsByDest(int dest);

    /**
     * Destinations 0 and 2 are the ones this query treats as internal storage.
     */
    @Query("SELECT * FROM download_contents WHERE error_code > 0 AND (destination = 0 OR destination = 2) ")
    DownloadContentEntity[] getAllContentsOnlyInternalStorage();

    /**
     * folder_name is compared with =, which in SQL is never true against NULL, so a null
     * folderName matches no row here or in the other folder-keyed statements.
     */
    @Query("SELECT * FROM download_contents WHERE content_id = :contentId AND quality = :quality AND part = :part AND destination = :destination AND folder_name = :folderName")
    DownloadContentEntity getContentById(String contentId, int quality, int part, int destination, String folderName);

    @Query("UPDATE download_contents SET downloaded_at = :downloadedAt WHERE content_id = :contentId AND quality = :quality AND part = :part AND destination = :destination AND folder_name = :folderName")
    void updateDownloadedAtByAttributes(String contentId, int quality, int part, int destination, String folderName, long downloadedAt);

    /**
     * Moves one row to a new destination and folder; the old values must match exactly or no row
     * changes.
     */
    @Query("UPDATE download_contents SET destination = :newDestination, folder_name = :newFolderName WHERE content_id = :contentId AND quality = :quality AND part = :part AND destination = :oldDestination AND folder_name = :oldFolderName")
    void updateDestAndFolderNameByAttributes(String contentId, int quality, int part, int oldDestination, int newDestination, String oldFolderName, String newFolderName);

    // フォルダ名の変更の場合に利用
    @Query("UPDATE download_contents SET folder_name = :newFolderName WHERE destination = :destination AND folder_name = :oldFolderName")
    void updateFolderNameByDestAndOldName(int destination, String oldFolderName, String newFolderName);

    /**
     * Returns the row id that SQLite assigned; inserting the same attributes twice creates two
     * rows, since only id is a key.
     */
    @Insert
    long insertContent(DownloadContentEntity content);

    @Update
    void updateContent(DownloadContentEntity content);

    /**
     * REPLACE applies only on a clash with an existing id, and nothing is written until the
     * returned Completable is subscribed.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insertOrUpdateContentAsync(DownloadContentEntity content);

    @Query("DELETE FROM download_contents WHERE content_id = :contentId AND quality = :quality AND part = :part AND destination = :destination AND folder_name = :folderName")
    void deleteContentById(String contentId, int quality, int part, int destination, String folderName);

    /**
     * Returns null when no row matches; Room binds the parameters by name, so their order here
     * need not follow the WHERE clause.
     */
    @Query("SELECT mylibrary_id FROM download_contents WHERE content_id = :contentId AND destination = :destination AND quality = :quality AND part = :part AND folder_name = :folderName")
    String getMylibraryId(String contentId, int quality, int part, int destination, String folderName);
}
