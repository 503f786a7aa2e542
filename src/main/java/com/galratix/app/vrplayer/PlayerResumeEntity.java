/*
 * Room entity for one row of player_resume: the playback position of one content part, keyed by
 * content_id and part together.
 */
package com.galratix.app.vrplayer;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * The composite key gives one position per part, e.g. ("abc", 2) and ("abc", 3) are separate rows.
 */
@Entity(tableName = "player_resume", primaryKeys = {"content_id", "part"})
public class PlayerResumeEntity {
    @NonNull
    @ColumnInfo(name = "content_id")
    public String contentId;

    @NonNull
    @ColumnInfo(name = "part")
    public int part;

    @ColumnInfo(name = "resume_point")
    public float resumePoint;

    public PlayerResumeEntity(String contentId, int part, float resumePoint) {
        this.contentId = contentId;
        this.part = part;
        this.resumePoint = resumePoint;
    }
}
