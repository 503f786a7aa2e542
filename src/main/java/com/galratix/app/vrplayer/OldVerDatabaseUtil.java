/*
 * A single SQLiteOpenHelper for the database "DmmVRPlayer" at version 5. Its onCreate and
 * onUpgrade do nothing, so it only opens what already exists and never creates tables. Building
 * the instance opens the database for writing. If download_contents exists, it adds monthly_flag
 * (default 0) and license_expiration_timestamp (default -1) when they are missing, so that
 * OldVerDownloadContentDao's query finds every column it asks for. Any failure is recorded to
 * Crashlytics and does not stop construction.
 */
package com.galratix.app.vrplayer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Arrays;
import java.util.List;

/**
 * SQLiteのヘルパークラス.
 * 現Ver: DB_VERSION = 5
 */
public class OldVerDatabaseUtil extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "DmmVRPlayer";
    private static final int DATABASE_VERSION = 5;

    /**
     * Created on the first getInstance call and kept afterwards; later contexts are ignored.
     */
    private static OldVerDatabaseUtil INSTANSE;

    private OldVerDatabaseUtil(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Runs once per process, because the constructor runs only once.
        forceMigrateDownloadContentsTableIfNeeded();
    }

    public static OldVerDatabaseUtil getInstance(Context context) {
        if (INSTANSE == null) {
            INSTANSE = new OldVerDatabaseUtil(context);

        }
        return INSTANSE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private void forceMigrateDownloadContentsTableIfNeeded() {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getWritableDatabase();
            // Looks the table up in sqlite_master instead of querying it, because querying a
            // missing table would throw.
            cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + OldVerDownloadContentDao.TABLE_NAME + "'", null);
            // Zero rows means the table is absent; the finally block still closes the cursor.
            if (cursor == null || cursor.getCount() <= 0) {
                //download_contentsテーブルがない場合は、ここか処理が必要ないのでreturn
                return;
            }
            cursor.close();

            //download_contentsテーブルにmonthlyFlagカラムとlicenseExpirationカラムがなかったら追加。
            cursor = database.query(OldVerDownloadContentDao.TABLE_NAME, null, null, null, null, null, null);
            List<String> columnList = Arrays.asList(cursor.getColumnNames());
            if (!columnList.contains(OldVerDownloadContentDao.MONTHLY_FLAG)) {
                // Existing rows get 0, which fetchList reads as not monthly.
                database.execSQL("ALTER TABLE " + OldVerDownloadContentDao.TABLE_NAME + " ADD COLUMN " + OldVerDownloadContentDao.MONTHLY_FLAG + " INTEGER DEFAULT 0");
            }
            if (!columnList.contains(OldVerDownloadContentDao.LICENSE_EXPIRATION_TIMESTAMP)) {
                // Existing rows get -1 as their expiration timestamp.
                database.execSQL("ALTER TABLE " + OldVerDownloadContentDao.TABLE_NAME + " ADD COLUMN " + OldVerDownloadContentDao.LICENSE_EXPIRATION_TIMESTAMP + " INTEGER DEFAULT -1");
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
