/*
 * Declares a Room database holding the three listed entities at schema version 2; each abstract
 * getter returns a DAO whose body Room generates for that database.
 */
package com.galratix.app.vrplayer;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The app's Room database. AppDatabase_Impl is its generated implementation.
 */
@Database(entities = {DownloadContentEntity.class, PlayerResumeEntity.class, DownloadTmpContentEntity.class}, version = 2)
public abstract class AppDatabase extends RoomDatabase {
    public abstract DownloadContentDao downloadDao();

    public abstract PlayerResumeDao playerResumeDao();

    public abstract DownloadTmpContentDao downloadTmpDao();
}
