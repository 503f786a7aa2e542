/*
 * Room entity mapping one row of download_contents, one row per downloaded file in a destination
 * and folder. Fields without @ColumnInfo keep their own names as column names.
 */
package com.galratix.app.vrplayer;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

// テーブルと対応するカラムを定義するためのクラス
@Entity(tableName = "download_contents")
public class DownloadContentEntity {
    /**
     * The constructor leaves this at 0, which Room treats as unset, so SQLite assigns the id on
     * insert.
     */
    @PrimaryKey(autoGenerate = true)
    long id;  // sqlite上の PK

    @ColumnInfo(name = "mylibrary_id")
    public String mylibraryId; // myLibraryId。nullもありえる

    @ColumnInfo(name = "content_id")
    public String contentId; // contentId

    public String title; // タイトル

    @ColumnInfo(name = "is_monthly")
    public boolean isMonthly; //月額か

    public int part; // パート番号

    public int quality; // 画質

    @ColumnInfo(name = "recommended_viewing_type")
    public String recommendedViewingType; // 推奨再生タイプ（2d3d / 2d / 3d / sbs / tb / mono / unknown）

    @ColumnInfo(name = "thumbnail_url")
    public String thumbnailUrl; // サムネイルのURL

    public int destination; // 保存先（internal / external / sd）

    @ColumnInfo(name = "is_separate")
    public boolean isSeparate; // ダウンロードファイルの分割ありなし

    @ColumnInfo(name = "error_code")
    public int errorCode; // エラーコード

    /**
     * The field is named folderPath but is stored in folder_name, the column the DAO queries
     * filter and update by.
     */
    @ColumnInfo(name = "folder_name")
    public String folderPath; //フォルダの相対パス（移動後のパス）

    @ColumnInfo(name = "downloaded_at")
    public long downloadedAt; // downloadedAtのms

    /**
     * There is no id argument, so new entities are always created unsaved; the argument order puts
     * isMonthly before contentId.
     */
    public DownloadContentEntity(String mylibraryId, boolean isMonthly, String contentId, String title, int part, int quality, String recommendedViewingType, String thumbnailUrl,
            int destination, boolean isSeparate, int errorCode, String folderPath, long downloadedAt)
    {
        this.mylibraryId = mylibraryId;
        this.contentId = contentId;
        this.title = title;
        this.isMonthly = isMonthly;
        this.part = part;
        this.quality = quality;
        this.recommendedViewingType = recommendedViewingType;
        this.thumbnailUrl = thumbnailUrl;
        this.destination = destination;
        this.isSeparate = isSeparate;
        this.errorCode = errorCode;
        this.folderPath = folderPath;
        this.downloadedAt = downloadedAt;
    }

}
