/*
 * Room DAO for playback resume positions, keyed by content id and part.
 */
package com.galratix.app.vrplayer;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface PlayerResumeDao {
    /**
     * REPLACE overwrites the row with the same content_id and part, making this an upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdateResumePoint(PlayerResumeEntity resumePoint);
    @Query("SELECT * FROM player_resume WHERE content_id = :contentId AND part = :part")
    PlayerResumeEntity getResumePoint(String contentId, int part);
}
