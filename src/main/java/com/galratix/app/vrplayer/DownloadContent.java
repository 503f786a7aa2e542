/*
 * Plain value holder for one saved download. It carries the stored row's fields plus
 * DRM-authorization and directory flags that the download_contents table has no column for. The
 * constructor copies each argument straight into its field with no checks or defaults.
 */
package com.galratix.app.vrplayer;

public class DownloadContent {
    long id;  // sqlite上の PK
    public String mylibraryId; // myLibraryId。nullもありえる
    public String contentId; // contentId
    public String title; // タイトル
    public boolean isMonthly; //月額か
    public int part; // パート番号
    public int quality; // 画質
    public String recommendedViewingType; // 推奨再生タイプ（2d3d / 2d / 3d / sbs / tb / mono / unknown）
    public String thumbnailUrl; // サムネイルのURL
    public int destination; // 保存先（internal / external / sd）
    public boolean isSeparate; // ダウンロードファイルの分割ありなし
    public int errorCode; // エラーコード

    public boolean isAuthDrm; // drm認証ステータス
    public boolean isDirectory; // ディレクトリか否か
    public String folderName; //フォルダの名前
    public long downloadedAt; // downloadedAtのms

    /**
     * isMonthly comes before contentId in the arguments but after it in the fields, so positional
     * callers must follow this signature, not the field order.
     */
    public DownloadContent(long id, String mylibraryId, boolean isMonthly, String contentId, String title, int part, int quality, String recommendedViewingType, String thumbnailUrl,
            int destination, boolean isSeparate, int errorCode, boolean isAuthDrm, boolean isDirectory, String folderName, long downloadedAt)
    {
        this.id = id;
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

        this.isAuthDrm = isAuthDrm;
        this.isDirectory = isDirectory;
        this.folderName = folderName;
        this.downloadedAt = downloadedAt;
    }
}
