package com.galratix.app.vrplayer;

import android.content.Context;

import androidx.room.Room;

/**
 * The one AppDatabase of the process, built on first use. Its file is not "DmmVRPlayer", which is
 * the old version's database read by OldVerDatabaseUtil.
 */
public class AppDatabaseSingleton {
    private static final String DATABASE_NAME = "app_database";
    private static volatile AppDatabase instance;

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabaseSingleton.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME).build();
                }
            }
        }
        return instance;
    }
}
