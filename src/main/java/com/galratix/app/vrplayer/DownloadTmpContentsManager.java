/*
 * Keeps temporary download rows in step with files on disk. A single shared instance reads pending
 * rows back as DownloadTaskContent tasks and advances their error mark. It also moves finished
 * temporary files into place and removes their rows. Database writes are scheduled on an io thread
 * and never awaited, and each caught failure is recorded to Crashlytics, then clears the whole
 * table through deleteDownloadedTmpData.
 */
package com.galratix.app.vrplayer;

import android.content.Context;

import com.galratix.app.vrplayer.common.DownloadUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadTmpContentsManager {

    /**
     * Created by the first getInstance call; the Context given then serves all later calls, and
     * contexts passed afterwards are ignored.
     */
    private static DownloadTmpContentsManager Instance = null;
    private final Context context;

    public synchronized static DownloadTmpContentsManager getInstance (Context context) {
        if (DownloadTmpContentsManager.Instance == null) {
            DownloadTmpContentsManager.Instance = new DownloadTmpContentsManager(context);
        }
        return DownloadTmpContentsManager.Instance;
    }

    private DownloadTmpContentsManager(Context context) {
        this.context = context;
    }

    /**
     * Reads synchronously on the calling thread; when external storage is unavailable, only rows
     * with destination 0 are loaded.
     */
    public List<DownloadTaskContent> createTmpList() {
        final DownloadTmpContentDao downloadTmpDao = AppDatabaseSingleton.getInstance(context).downloadTmpDao();

        DownloadTmpContentEntity[] allDownloadingDBData;
        if ( DownloadUtil.availableExternalStorage(context) ) {
            allDownloadingDBData = downloadTmpDao.getAllContents();
        } else {
            allDownloadingDBData = downloadTmpDao.getAllContentsOnlyInternalStorage();
        }

        List<DownloadTaskContent> downloadTaskContents = new ArrayList<>();
        for (DownloadTmpContentEntity downloadEntity :
                allDownloadingDBData) {
            // A row already marked ERROR_FINISHED_WHILE_DOWNLOADING becomes ERROR_FAILED_PAST, and
            // any other value becomes ERROR_FINISHED_WHILE_DOWNLOADING, so a row seen by two
            // successive calls ends as ERROR_FAILED_PAST.
            if ( downloadEntity.errorCode == DownloadUtil.ERROR_FINISHED_WHILE_DOWNLOADING ) {
                downloadEntity.errorCode = DownloadUtil.ERROR_FAILED_PAST;
            } else {
                downloadEntity.errorCode = DownloadUtil.ERROR_FINISHED_WHILE_DOWNLOADING;
            }
            // The update is not awaited, so the returned list carries the new code even before the
            // table does.
            insertOrUpdateContentDataAsync(downloadEntity);

            downloadTaskContents.add(DownloadUtil.getTaskContentFromTmpContentEntity(downloadEntity));

        }

        return downloadTaskContents;
    }

    public void insertOrUpdateContentDataAsync(DownloadTmpContentEntity entity) {
        // The catch only sees exceptions raised while getting the DAO or subscribing; the insert
        // itself runs later on an io thread.
        try {
            AppDatabaseSingleton.getInstance(context).downloadTmpDao()
                    .insertOrUpdateContent(entity)
                    .subscribeOn(Schedulers.io()).subscribe();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            deleteDownloadedTmpData();
        }
    }

    /**
     * Returns true once the delete is subscribed, whether or not the temp file existed. A failed
     * rename keeps the row and returns false.
     */
    public boolean renameFileAndDeleteTmpContentDataAsync(File downloadDir, DownloadTaskContent taskContent, long systemCurrentTimeMillis) {
        try {
            final File currentFile = getFile(downloadDir, taskContent);
            if ( currentFile.exists() ) {
                final File wsFilePath = DownloadUtil.getDownloadDirPath(context, taskContent.destination);
                final String fileName = DownloadUtil.getWsFileName(taskContent, systemCurrentTimeMillis);
                final File renameFile = new File(wsFilePath, fileName);
                if (!currentFile.renameTo(renameFile)) {
                    return false;
                }
            }
            // The key is rebuilt from the task with generatePrimaryKey and must equal the stored
            // id for the row to be removed.
            AppDatabaseSingleton.getInstance(context).downloadTmpDao()
                    .deleteContentById(DownloadUtil.generatePrimaryKey(taskContent))
                    .subscribeOn(Schedulers.io()).subscribe();
            return true;
        } catch (Exception e) {
            // On any exception the whole table is cleared, not just this row, and false is
            // returned.
            FirebaseCrashlytics.getInstance().recordException(e);
            deleteDownloadedTmpData();
        }
        return false;
    }

    public File getFile(File downloadDir, DownloadTaskContent taskContent) {
        return new File(downloadDir, DownloadUtil.getWsTmpFileName(taskContent));
    }

    // タスク管理クラスで管理されているTaskContentと、Tmpコンテンツが持つTaskContentは異なるため、
// tmpデータに対してファイル名形式で検索している
    private File findFile(String wsContentId, int wsPart, int wsQuality, int wsDestination) {
        // Looks the row up synchronously, using a key built from the same four values that
        // deleteFileAndData passes in.
        String fileName = DownloadUtil.getWsTmpFileName(
                AppDatabaseSingleton.getInstance(context).downloadTmpDao()
                        .getContentById(DownloadUtil .generatePrimaryKey(
                                wsContentId,
                                wsPart,
                                wsQuality,
                                wsDestination
                        ))
        );
        if (DownloadUtil.existDownloadedFile(context, fileName, wsDestination, "")) {
            File downloadDirPath = DownloadUtil.getDownloadDirPath(context, wsDestination);
            return new File(downloadDirPath, fileName);
        }
        return null;

    }

    /**
     * Returns 0 once the row delete is scheduled, whether or not a file was found, and 1 after an
     * exception, by which time the whole table has also been cleared.
     */
    public int deleteFileAndData(String wsContentId, int wsPart, int wsQuality, int wsDestination) {
        try {
            // まず破棄ファイルの削除を試みる
            File fileToDelete = findFile(wsContentId, wsPart, wsQuality, wsDestination);
            if (fileToDelete != null) {
                fileToDelete.delete();
            }
            // データの削除
            AppDatabaseSingleton.getInstance(context).downloadTmpDao()
                    .deleteContentById(
                            DownloadUtil .generatePrimaryKey(
                                    wsContentId,
                                    wsPart,
                                    wsQuality,
                                    wsDestination
                            ))
                    .subscribeOn(Schedulers.io()).subscribe();
            return 0;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            deleteDownloadedTmpData();
        }
        return 1;
    }

    /**
     * Clears every row asynchronously; this is the fallback in each catch above, and its own
     * failure is only recorded.
     */
    public void deleteDownloadedTmpData() {
        try {
            AppDatabaseSingleton.getInstance(context).downloadTmpDao()
                    .deleteContentAll().subscribeOn(Schedulers.io()).subscribe();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }
}
