/*
 * Static entry points that Unity calls on the Android side; each one gets a process-wide manager
 * for the given Context and hands the call on. Download requests, pause, cancel, progress, task
 * listing and task finishing go to DownloadClient. Saved files, decoding, DRM status and metadata
 * go to DownloadedContentsManager, folders go to DownloadFolderManager, and file moves go to
 * FileMoveClient. Results are passed back unchanged except in getStatus, which falls back from the
 * task table to saved downloads. Keys are the content id, quality, part and destination, plus the
 * folder name for saved files.
 */
package com.galratix.app.vrplayer;

import android.content.Context;

import com.galratix.app.vrplayer.common.DownloadUtil;

import java.util.List;

// Unity側に公開するAndroid側の機能
public class DownloadPlugin {

    // ダウンロードの開始
    public static int start(Context context,String mylibraryId, boolean isMonthly, int fileSize, String url, String contentId, String title, int part, int quality, String recommendedViewingType, String thumbnailUrl, int destination, boolean isSeparate)
    {

        // 引数を元にタスク内容を生成
        DownloadTaskContent taskContent = new DownloadTaskContent(mylibraryId, isMonthly, fileSize, url, contentId, title, part, quality, recommendedViewingType, thumbnailUrl, destination, isSeparate, 0);

        // ダウンロードリクエストの追加
        return DownloadClient.getInstance(context).addDownloadRequest(taskContent);
    }

    // タスクの一時停止
    public static int pause(Context context, String id, int quality, int part, int destination)
    {
        // Also returns 0 when the key is unknown, since pauseTask fails only on an exception.
        return DownloadClient.getInstance(context).pauseTask(id, quality, part, destination);
    }

    // タスクの削除
    public static int cancel(Context context, String id, int quality, int part, int destination)
    {
        // Deletes temporary data even if the task is not queued; 1 means an exception occurred.
        return DownloadClient.getInstance(context).cancelTask(id, quality, part, destination);
    }

    // タスクの進捗取得
    public static float getProgress(Context context, String id, int quality, int part, int destination)
    {
        // Returns 0 when the key is not queued.
        return DownloadClient.getInstance(context).getProgress(id, quality, part, destination);
    }

    // タスクの状態取得
    public static int getStatus(Context context, String id, int quality, int part, int destination, String folderName)
    {
        // A queued task's status wins over any saved download with the same attributes.
        int result = DownloadClient.getInstance(context).getTaskStatus(id, quality, part, destination);
        // -1 means the key is not in the task table, so the saved-download lookup decides, using
        // folderName, which the task table does not use.
        if (result == -1) {
            // キューにない場合はダウンロード済みのデータから取得
            result = DownloadedContentsManager.getInstance(context).getContentStatus(id, quality, part, destination, folderName);
        }
        return result;
    }

    // エラーコードの取得
    public static int getErrorCode(Context context, String id, int quality, int part, int destination)
    {
        // Only queued tasks have codes here, and anything else reads 0.
        return DownloadClient.getInstance(context).getErrorCode(id, quality, part, destination);
    }

    // ダウンロード済ファイルリストを取得
    public static String getDownloadedFilesAndDirectoriesData(Context context) {
        return DownloadedContentsManager.getInstance(context).getDownloadedFilesAndDirectoriesData();
    }

    // 中途半端なファイルリストを取得しタスクにリタゲ
    public static void addErrorTaskFromTmpFiles(Context context) {
        // Rebuilds requests from leftover temporary files so they show up as failed tasks.
        DownloadTmpContentsManager tmpManager = DownloadTmpContentsManager.getInstance(context);
        List<DownloadTaskContent> list = tmpManager.createTmpList();

        for (DownloadTaskContent item : list) {
            // すでにタスクリストに存在するものは除外
            if (DownloadClient.getInstance(context).existTask(item)) {
                continue;
            }
            // The task is only stored, not run, and network monitoring is not started; a later
            // start with the same attributes cancels it and replaces it.
            String key = DownloadUtil.generatePrimaryKey(item);
            // エラーステータスでタスクに追加
            DownloadClient.getInstance(context).enqueue(item, key, true);
        }
    }

    // ダウンロード済ファイルの削除
    public static int deleteDownloadedFile(Context context, String id, int quality, int part, int destination, String folderName) {

        return  DownloadedContentsManager.getInstance(context).deleteDownloadedFileData(id, quality, part, destination, folderName);
    }

    // move処理のキャッシュファイルを削除
    public static int deleteCachedMoveFiles(Context context) {

        return DownloadedContentsManager.getInstance(context).deleteCachedMoveFiles();
    }

    // 現在キューに存在するコンテンツの取得
    public static String getDownloadTaskData(Context context) {

        // Returns a JSON array of queued task contents, or null on failure.
        return DownloadClient.getInstance(context).getTaskList();
    }

    // タスク終了
    public static void finishTask(Context context, String id, int quality, int part, int destination)
    {
        // Removing the last task shuts down the download executor and network monitoring.
        DownloadClient.getInstance(context).finishTask(id, quality, part, destination);
    }

    // 暗号化されたファイルをデコード
    public static int decodeDownloadedFile(Context context, String id, int quality, int part, int destination, String folderName) {

        return  DownloadedContentsManager.getInstance(context).decodeDownloadedFile(id, quality, part, destination, folderName);
    }

    // DRM認証ステータスの取得
    public static int getAuthDrmStatusCode(Context context, String id, int quality, int part, int destination, String folderName) {
        return  DownloadedContentsManager.getInstance(context).getDrmAuthStatus(id, quality, part, destination, folderName);
    }

    // 「title」「thumbnailURL」「recommendedViewingType」を更新する
    public static int updateDownloadFileData(Context context, String id, int quality, int part, int destination, String folderName, String newTitle, String newThumbnailURL, String newRecommendedViewingType) {
        return  DownloadedContentsManager.getInstance(context).updateDownloadData(id, quality, part, destination, folderName, newTitle, newThumbnailURL, newRecommendedViewingType);
    }

    // ダウンロードファイルの移行
    public static boolean migrateDownloadFile(Context context, boolean isForced)
    {
        return DownloadedContentsManager.getInstance(context).migrateDownloadFile(isForced);
    }

    // ディレクトリの作成
    public static int createFolder(Context context, String folderName, int destination) {
        return DownloadFolderManager.getInstance(context).createFolder(folderName, destination);
    }

    // フォルダ名の変更
    public static int renameFolder(Context context, String oldFolderName, String newFolderName, int destination) {
        // On success, the database rows move to the new folder name too.
        return DownloadFolderManager.getInstance(context).renameFolder(oldFolderName, newFolderName, destination);
    }

    // フォルダごと削除処理
    public static int deleteFolder(Context context, String folderName, int destination) {
        // An empty folder name returns 0 without deleting anything.
        return DownloadFolderManager.getInstance(context).deleteFolder(folderName, destination);
    }

    // 移動先フォルダに同じファイルが存在するか
    public static boolean existsSameFileInDestinationFolder(Context context, String contentId, int quality, int part, String recommendedViewingType, boolean isMonthly, long downloadedAt, int originalDest, String originalFolderName, int targetDest, String targetFolderName) {
        // The same move description is built here and in addMoveFile, so a check and the add that
        // follows it can be given identical arguments.
        FileMoveTaskInfo tmpFileMoveTaskInfo = new FileMoveTaskInfo(contentId, quality, part, recommendedViewingType, isMonthly, downloadedAt, originalDest, originalFolderName, targetDest, targetFolderName);
        return FileMoveClient.getInstance(context).existsSameFileInDestinationFolder(tmpFileMoveTaskInfo);
    }

    // フォルダの存在チェック
    public static boolean existsFolderInDest(Context context, String folderName, int destination) {
        return DownloadFolderManager.getInstance(context).existsFolderInDest(folderName, destination);
    }

    // ファイル移動をファイルタスクに追加
    public static void addMoveFile(Context context, String contentId, int quality, int part, String recommendedViewingType, boolean isMonthly, long downloadedAt, int originalDest, String originalFolderName, int targetDest, String targetFolderName) {

        FileMoveTaskInfo tmpFileMoveTaskInfo = new FileMoveTaskInfo(contentId, quality, part, recommendedViewingType, isMonthly, downloadedAt, originalDest, originalFolderName, targetDest, targetFolderName);
        FileMoveClient.getInstance(context).addFileMoveTask(tmpFileMoveTaskInfo);
    }

    public static void moveFiles(Context context) {
        FileMoveClient.getInstance(context).moveFiles();
    }

    public static void stopMoveFiles(Context context) {
        FileMoveClient.getInstance(context).stopMoveFiles();
    }

    public static boolean isMovingNow(Context context) {
        return FileMoveClient.getInstance(context).isMovingNow();
    }

    public static boolean isCancelingFileMove(Context context) {
        return FileMoveClient.getInstance(context).isCanceling();
    }
    public static float getFileSizeMB(Context context, String id, int quality, int part, int destination, String folderName) {
        return DownloadedContentsManager.getInstance(context).getFileSizeMB(id, quality, part, destination, folderName);
    }

}
