/*
 * Reads and deletes rows of the download_contents table through the shared OldVerDatabaseUtil
 * instance. The constants name the table and its columns. fetchList turns each matching row into
 * an OldVerDownloadContentEntity, delete removes rows by file name inside a transaction, and
 * isTableExist checks sqlite_master. Creating the first instance also creates the helper, which
 * adds the two newer columns if they are missing before any query runs.
 */
package com.galratix.app.vrplayer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

/**
 * ダウンロードコンテンツ情報に対する検索を行うクラス
 */
public class OldVerDownloadContentDao {

    /**
     * コンテンツ情報を保持しているテーブル名
     */
    public static final String TABLE_NAME = "download_contents";

    /**
     * ID
     */
    public static final String ID = "_id";
    /**
     * タイトル
     */
    public static final String TITLE = "title";
    /**
     * 商品ID
     */
    public static final String PRODUCT_ID = "product_id";
    /**
     * コンテンツID
     */
    public static final String CONTENT_ID = "content_id";
    /**
     * ビットレート.
     */
    public static final String BITRATE = "bitrate";
    /**
     * 分割数.
     */
    public static final String PART = "part";
    /**
     * ファイルの保存先ディレクトリのパス
     */
    public static final String DIR_PATH = "dir_path";
    /**
     * ファイル名
     */
    public static final String FILE_NAME = "file_name";
    /**
     * ファイル種別
     */
    public static final String FILE_TYPE = "file_type";
    /**
     * サムネイルUrl
     */
    public static final String THUMBNAIL_URL = "thumbnail_url";
    /**
     * レコメンドビュー種別
     */
    public static final String RECOMMEND_VIEW_TYPE = "recommend_view_type";
    /**
     * 月額コンテンツかどうか
     */
    public static final String MONTHLY_FLAG = "monthly_flag";
    /**
     * ライセンス有効期限(Unixタイムスタンプ)
     */
    public static final String LICENSE_EXPIRATION_TIMESTAMP = "license_expiration_timestamp";

    /**
     * The projection used by fetchList. Every name must exist in the table or the query fails,
     * which is why the helper adds monthly_flag and license_expiration_timestamp.
     */
    private static final String[] COLUMNS = {
            ID,
            TITLE,
            PRODUCT_ID,
            CONTENT_ID,
            BITRATE,
            PART,
            DIR_PATH,
            FILE_NAME,
            FILE_TYPE,
            THUMBNAIL_URL,
            RECOMMEND_VIEW_TYPE,
            MONTHLY_FLAG,
            LICENSE_EXPIRATION_TIMESTAMP,
    };

    /**
     * Shared by every instance and set by the first constructor call.
     */
    private static OldVerDatabaseUtil DB_HELPER;

    public OldVerDownloadContentDao(Context context) {
        if (DB_HELPER == null) {
            DB_HELPER = OldVerDatabaseUtil.getInstance(context);
        }
    }

    /**
     * ダウンロードコンテンツテーブルが存在するかどうかを判定する
     *
     * @return テーブルが存在する場合はtrue、存在しない場合はfalse
     */
    public boolean isTableExist() {
        // Returns false on any exception as well as when no row matches, so an error looks the
        // same as a missing table.
        Cursor cursor = null;
        try {
            SQLiteDatabase readableDatabase = DB_HELPER.getReadableDatabase();
            cursor = readableDatabase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TABLE_NAME + "'", null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 指定したDirPathのレコードの一覧を取得する.
     *
     * @param dirPath パス
     * @return 一覧
     */
    public ArrayList<OldVerDownloadContentEntity> fetchList(String dirPath) {
        // The path is bound to the "?" placeholder rather than concatenated into the SQL. Only
        // rows whose dir_path equals it exactly are returned.
        return fetchList(DIR_PATH + " = ?", new String[]{dirPath});
    }

    /**
     * 指定したファイル名のレコードを削除する.
     * @param fileName ファイル名
     * @return 削除した件数
     */
    public int delete(final String fileName) {
        SQLiteDatabase database = DB_HELPER.getWritableDatabase();
        // Non-exclusive mode lets other connections keep reading during the delete.
        database.beginTransactionNonExclusive();
        final String where = FILE_NAME + " = ?";
        int effect;
        try {
            effect = database.delete(
                    TABLE_NAME,
                    where,
                    new String[]{fileName});
            // Without this call, endTransaction would roll back the delete. If delete throws, this
            // line is skipped, the rollback happens, and the exception propagates.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // Number of rows removed; 0 if no row has that file name.
        return effect;
    }

    private ArrayList<OldVerDownloadContentEntity> fetchList(String selection, String[] selectionArgs) {

        ArrayList<OldVerDownloadContentEntity> downloadContents = new ArrayList<>();

        SQLiteDatabase database = DB_HELPER.getReadableDatabase();
        Cursor cursor = database.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, null);

        // Rows come in the database's default order, since no ORDER BY is given.
        while (cursor.moveToNext()) {
            OldVerDownloadContentEntity model = new OldVerDownloadContentEntity();
            model.id = cursor.getInt(cursor.getColumnIndex(ID));
            model.title = cursor.getString(cursor.getColumnIndex(TITLE));
            model.productId = cursor.getString(cursor.getColumnIndex(PRODUCT_ID));
            model.contentId = cursor.getString(cursor.getColumnIndex(CONTENT_ID));
            model.bitrate = cursor.getInt(cursor.getColumnIndex(BITRATE));
            model.part = cursor.getInt(cursor.getColumnIndex(PART));
            model.dirPath = cursor.getString(cursor.getColumnIndex(DIR_PATH));
            model.fileName = cursor.getString(cursor.getColumnIndex(FILE_NAME));
            model.fileType = cursor.getString(cursor.getColumnIndex(FILE_TYPE));
            model.thumbnailUrl = cursor.getString(cursor.getColumnIndex(THUMBNAIL_URL));
            model.recommendViewType = cursor.getString(cursor.getColumnIndex(RECOMMEND_VIEW_TYPE));
            final int isMonthly = cursor.getInt(cursor.getColumnIndex(MONTHLY_FLAG));
            // Only the value 1 is treated as monthly; 0, the migration default, and any other
            // value read as false.
            model.isMonthly = isMonthly == 1;
            // Rows that existed before the column was added hold -1.
            model.licenseExpirationTimestamp = cursor.getLong(cursor.getColumnIndex(LICENSE_EXPIRATION_TIMESTAMP));

            downloadContents.add(model);
        }

        cursor.close();

        // Returns an empty list when no row matches.
        return downloadContents;
    }
}
