/*
 * Mutable holder for one download's URL, identifiers, title, storage destination, size and
 * quality. DownloadTask reads url, destination and title, and writes errorCode when a step fails
 * so callers can fetch it through getErrorCode.
 */
package com.galratix.app.vrplayer;

/**
 * Download対象のコンテンツデータ
 */
public class DownloadTaskContent {

  // URL
  public String url;
  // コンテンツID
  public String contentId;
  // マイライブラリID
  public String mylibraryId;
  // コンテンツのフルタイトル
  public String title;
  // ローカルストレージの保存先
  public int destination;
  // 月額フラグ
  public boolean isMonthly;
  // コンテンツのパート番号
  public int part;
  // コンテンツのファイルサイズ
  public int fileSize;
  // ダウンロードしたコンテンツの画質
  public int quality;
  // コンテンツの推奨視聴方法
  public String recommendedViewingType;
  // サムネイルURL
  public String thumbnailUrl;
  // セパレートタイプのコンテンツかどうかのフラグ
  public boolean isSeparate;
  // エラーコード
  public int errorCode;

  /**
   * Parameters are positional and in a different order from the fields: mylibraryId, isMonthly and
   * fileSize come before url, and destination, isSeparate and errorCode come last.
   */
  public DownloadTaskContent(String mylibraryId,
                             boolean isMonthly,
                             int fileSize,
                             String url,
                             String contentId,
                             String title,
                             int part,
                             int quality,
                             String recommendedViewingType,
                             String thumbnailUrl,
                             int destination,
                             boolean isSeparate,
                             int errorCode) {
    this.url = url;
    this.contentId = contentId;
    this.mylibraryId = mylibraryId;
    this.title = title;
    this.destination = destination;
    this.isMonthly = isMonthly;
    this.part = part;
    this.fileSize = fileSize;
    this.quality = quality;
    this.recommendedViewingType = recommendedViewingType;
    this.thumbnailUrl = thumbnailUrl;
    this.isSeparate = isSeparate;
    this.errorCode = errorCode;
  }
}
