/*
 * Access to stored temporary download records, with queries returning entity arrays and writes
 * returning deferred RxJava Completables.
 */
package com.galratix.app.vrplayer;

import io.reactivex.Completable;

public interface DownloadTmpContentDao {
  DownloadTmpContentEntity[] getAllContents();

  DownloadTmpContentEntity[] getAllContentsOnlyInternalStorage();

  DownloadTmpContentEntity getContentById(String contentId);

  Completable insertOrUpdateContent(DownloadTmpContentEntity content);

  DownloadTmpContentEntity[] getErrorContents();

  Completable deleteContentById(String contentId);

  Completable deleteContentAll();
}
