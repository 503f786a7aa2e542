/*
 * Moves a batch of downloaded files to another storage location or folder and reports progress and
 * the outcome to Unity, Firebase Analytics and a finish callback. run first adds up the sizes and
 * then copies each cross-storage file to a ".moving" temporary file. Same-storage files are only
 * set aside at this stage. Once every copy succeeds, the temporary files are renamed to their
 * final names and the same-storage files are renamed in place. The database rows of every moved
 * file are then updated. mTotalMovedSize is written by the worker thread and read by a Timer
 * thread, which posts progress in MiB to the main thread.
 */
package com.galratix.app.vrplayer;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galratix.app.vrplayer.common.DownloadUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FileMoveTask implements Runnable {
    // Unity側で組み込まれているオブジェクト
    private final String UNITY_DOWNLOAD_FOLDER_MANAGER_GO_NAME = "DownloadFolderManager";
    // メインスレッドでUnity側への通知を行うために使用
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * The values 2 and 3 are the ones passed to Unity as the failure type.
     */
    private final int FILE_MOVE_SUCCESS = 0;
    private final int FILE_MOVE_CANCELED = 1;
    private final int ALL_FILE_MOVE_FAILED = 2;
    private final int SOME_FILE_MOVE_FAILED = 3;

    /**
     * Written only from the thread running run and read by the progress Timer thread; volatile
     * lets the timer see current totals.
     */
    private volatile long mTotalMovedSize = 0;

    /**
     * Set by moveFileToOtherStorage when a copy throws; it becomes the error reported in the
     * failure analytics of the first failure path.
     */
    private Exception lastOccuredException = null;

    private final Context mContext;
    private final List<FileMoveTaskInfo> mTaskInfoList;
    private final FileMoveFinishCallback finishCallback;

    // イベント名
    private final String ANALYTICS_EVENT_MOVE_START = "move_start";
    private final String ANALYTICS_EVENT_MOVE_COMPLETED = "move_completed";
    private final String ANALYTICS_EVENT_MOVE_FAILED = "move_failed";
    // プロパティ名
    private final String ANALYTICS_PARAM_TOTAL_COUNT = "total_count";
    private final String ANALYTICS_PARAM_TOTAL_BYTE = "total_byte";
    private final String ANALYTICS_PARAM_MOVED_COUNT = "moved_count";
    private final String ANALYTICS_PARAM_MOVED_BYTE = "moved_byte";
    private final String ANALYTICS_PARAM_ELAPSED_TIME_SEC = "elapsed_time_sec";
    private final String ANALYTICS_PARAM_MOVE_ERROR = "error";

    /**
     * run invokes it once on each of its return paths, on the worker thread, after the Unity
     * notification has been posted.
     */
    @FunctionalInterface
    public interface FileMoveFinishCallback {
        public void invoke();
    }

    public FileMoveTask(Context context,
                        List<FileMoveTaskInfo> taskInfoList,
                        FileMoveFinishCallback finishCallback) {
        mContext = context;
        mTaskInfoList = taskInfoList;
        this.finishCallback = finishCallback;
    }

    public void run() {
        mTotalMovedSize = 0;

        // 移動完了/失敗後のアナリティクス処理用に開始時刻、合計ファイルサイズ、ファイル個数を記録しておく
        long startTimeMillis = System.currentTimeMillis();
        long totalTargetSize = 0;
        int totalTargetCount = 0;
        for (FileMoveTaskInfo taskInfo : mTaskInfoList) {
            // File.length returns 0 for a missing original, so such a file adds nothing to the
            // total.
            totalTargetSize += taskInfo.getFileSizeByte(mContext);
            totalTargetCount++;
        }

        // アナリティクスに開始通知
        sendMoveStartAnalytics(totalTargetCount);

        int moveResult = FILE_MOVE_SUCCESS;
        List<FileMoveTaskInfo> sameStorageTaskList = new ArrayList<>();
        List<FileMoveTaskInfo> otherStorageTaskList = new ArrayList<>();

        // 別ストレージへの移動対象は一時ファイルにコピーし、同じストレージの場合は後でrenameするためリストに保持する
        for (FileMoveTaskInfo taskInfo : mTaskInfoList) {
            File originalFile = taskInfo.getOriginalFile(mContext);
            File targetMovingFile = taskInfo.getTargetMovingFile(mContext);
            // 移動先の一時ファイルが既に存在する場合は削除する
            if (targetMovingFile.exists()) {
                // Removes a temporary file left by an earlier attempt, so that the copy always
                // starts from an empty file.
                targetMovingFile.delete();
            }

            if (taskInfo.isSameStorage()) {
                sameStorageTaskList.add(taskInfo);
            } else {
                // Copies run one after another, and the first result that is not a success stops
                // the loop. Later files are neither copied nor renamed; for example, if the third
                // of five files fails, only the first two are kept.
                moveResult = moveFileToOtherStorage(originalFile, targetMovingFile);
                if (moveResult != FILE_MOVE_SUCCESS) {
                    break;
                }
                otherStorageTaskList.add(taskInfo);
            }
        }

        // キャンセル時は移動処理の中断と中間ファイルの削除のみ行い、ファイルがDBには登録されていないためDB処理は行わない
        if (moveResult == FILE_MOVE_CANCELED) {
            // 移動先の一時ファイルを削除する
            this.deleteMovedFiles();
            // The temporary files are deleted first, so Unity is told about the cancel only after
            // they are gone.
            notifyCanceledToUnity();
            finishCallback.invoke();
            return;
        }

        // Files already copied before the failure are still put in place and recorded. With two of
        // five copied and both renamed, the result is SOME_FILE_MOVE_FAILED with a success count
        // of 2. With none copied, or every rename failing, the result is ALL_FILE_MOVE_FAILED.
        if (moveResult != FILE_MOVE_SUCCESS) {
            // 全ファイル移動エラーか一部のファイル移動エラーかを判定し、一時ファイルを全て実ファイルにリネームして設置する
            int failureType;
            if (otherStorageTaskList.size() > 0) {
                // The rename removes failed entries from the list it is given and returns that
                // same list, so the size check that follows counts only renamed files.
                otherStorageTaskList = this.renameMovingFileToTargetName(otherStorageTaskList);
                if (otherStorageTaskList.size() > 0) {
                    this.updateDbAndDeleteFileIfNeeded(otherStorageTaskList);
                    failureType = SOME_FILE_MOVE_FAILED;
                } else {
                    failureType = ALL_FILE_MOVE_FAILED;
                }
            } else {
                failureType = ALL_FILE_MOVE_FAILED;
            }

            // 移動完了後のメッセージ処理やアナリティクス処理のために必要なデータをまとめる
            int targetSuccessCount = otherStorageTaskList.size();
            int elapsedTime = this.getElapsedTimeSec(startTimeMillis);

            // エラー発生時の情報を通知
            sendMoveFailedAnalytics(totalTargetSize, mTotalMovedSize, totalTargetCount, targetSuccessCount, elapsedTime, lastOccuredException);

            notifyFailedToUnity(failureType);
            finishCallback.invoke();
            return;
        }

        // リネーム前の件数を保持しておく(リネーム処理は渡したリストから失敗分を取り除くため)
        int copiedTaskCount = otherStorageTaskList.size();

        // 一時ファイルを全て実ファイルにリネームして設置する
        List<FileMoveTaskInfo> renamedFileTaskList = this.renameMovingFileToTargetName(otherStorageTaskList);

        // リネーム失敗時は一部失敗扱いでエラーを通知
        if (renamedFileTaskList.size() != copiedTaskCount) {
            // 移動完了後のメッセージ処理のために必要なデータをまとめる
            int failureType = SOME_FILE_MOVE_FAILED;
            // In this branch at least one rename failed. Rows are updated only for renamed files;
            // if none were renamed, the result becomes a total failure.
            if (renamedFileTaskList.size() > 0) {
                this.updateDbAndDeleteFileIfNeeded(renamedFileTaskList);
            } else {
                failureType = ALL_FILE_MOVE_FAILED;
            }

            // 移動完了後のメッセージ処理やアナリティクス処理のために必要なデータをまとめる
            int targetSuccessCount = renamedFileTaskList.size();
            int elapsedTime = this.getElapsedTimeSec(startTimeMillis);

            // エラー発生時の情報を通知
            sendMoveFailedAnalytics(
                    totalTargetSize, mTotalMovedSize, totalTargetCount, targetSuccessCount, elapsedTime,
                    new Exception("renameに失敗したファイルが存在します"));

            notifyFailedToUnity(failureType);
            finishCallback.invoke();
            return;
        }

        // 同じストレージ間の移動の場合．ファイル移動とDB更新を行う
        for (FileMoveTaskInfo taskInfo : sameStorageTaskList) {
            // Only a renamed file is added to the DB update list.
            if (moveFileToSameStorage(taskInfo.getOriginalFile(mContext), taskInfo.getTargetFile(mContext))) {
                // Same-storage successes join the renamed cross-storage tasks, so this list now
                // holds every file moved in the batch.
                otherStorageTaskList.add(taskInfo);
            }
        }

        // 移動したタスクのDBを更新する
        updateDbAndDeleteFileIfNeeded(otherStorageTaskList);

        // 移動完了後のメッセージ処理やアナリティクス処理のために必要なデータをまとめる
        int targetSuccessCount = otherStorageTaskList.size();
        int elapsedTime = this.getElapsedTimeSec(startTimeMillis);

        // リネーム失敗時は一部失敗扱いでエラーを通知
        if (targetSuccessCount != totalTargetCount) {
            // Reached when a same-storage rename fails. For example, with five files and one
            // failed rename the success count is 4, so Unity receives SOME_FILE_MOVE_FAILED; with
            // no file moved at all it receives ALL_FILE_MOVE_FAILED.
            sendMoveFailedAnalytics(
                    totalTargetSize, mTotalMovedSize, totalTargetCount, targetSuccessCount, elapsedTime,
                    new Exception("renameに失敗したファイルが存在します"));
            notifyFailedToUnity(targetSuccessCount > 0 ? SOME_FILE_MOVE_FAILED : ALL_FILE_MOVE_FAILED);
            finishCallback.invoke();
            return;
        }

        // 移設が完了したことをアナリティクスに通知
        sendMoveCompletedAnalytics(mTotalMovedSize, targetSuccessCount, elapsedTime);

        // 移設完了を通知
        notifyCompletedToUnity();
        // Success path: every file was moved and its row updated.
        finishCallback.invoke();
    }

    /**
     * A plain rename within the same storage. The progress value is bytes divided by 1048576
     * (2^20), so 1.5 GiB moved is reported as 1536.
     */
    boolean moveFileToSameStorage(File originalFile, File moveFile) {
        boolean result = originalFile.renameTo(moveFile);
        if (result) {
            mTotalMovedSize += moveFile.length();
            // 進捗を更新する
            notifyProgressToDialog((int)(mTotalMovedSize / 1048576L));
        }
        return result;
    }

    /**
     * Copies in 8 KiB chunks while a Timer posts progress every second, starting after 100 ms. The
     * caller deletes the original only after the temporary file has been renamed.
     * Thread.interrupted clears the interrupt flag when it reads it, so a cancel is seen once and
     * turned into FILE_MOVE_CANCELED.
     */
    int moveFileToOtherStorage(File originalFile, File moveFile) {
        int result = FILE_MOVE_SUCCESS;
        // 1秒ごとに進捗を更新するタイマーを起動する
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // 移動中の進捗を更新する
                notifyProgressToDialog((int)(mTotalMovedSize / 1048576L));
            }
        }, 100L, 1000L);
        try (InputStream is = new FileInputStream(originalFile);
             OutputStream os = new FileOutputStream(moveFile)) {
            byte[] buffer = new byte[8192];
            int read;
            while (-1 != (read = is.read(buffer))) {
                os.write(buffer, 0, read);
                mTotalMovedSize += read;

                // キャンセルが要求されたら中断する
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
            }
        } catch (InterruptedException e) {
            // The partial temporary file is removed, so the later cleanup and rename steps find no
            // copy for this file.
            moveFile.delete();
            result = FILE_MOVE_CANCELED;
        } catch (Exception e) {
            lastOccuredException = e;
            FirebaseCrashlytics.getInstance().recordException(e);
            moveFile.delete();
            result = FILE_MOVE_CANCELED;

            // 少し待機してから失敗扱いにする(待機中に割り込まれた場合はキャンセル扱いのまま)
            try {
                // A cancel that arrives during this 500 ms wait interrupts the sleep and leaves
                // the result as FILE_MOVE_CANCELED; otherwise the error becomes
                // SOME_FILE_MOVE_FAILED.
                Thread.sleep(500);
                result = SOME_FILE_MOVE_FAILED;
            } catch (InterruptedException exceptInErrorHandling) {}
        } finally {
            // タイマーを停止する
            timer.cancel();
        }

        return result;
    }

    // 移設処理で作成した一時ファイルを実ファイルにリネームする
    List<FileMoveTaskInfo> renameMovingFileToTargetName(List<FileMoveTaskInfo> taskInfoList)
    {
        List<FileMoveTaskInfo> renameFailedFileList = new ArrayList<FileMoveTaskInfo>();
        for (FileMoveTaskInfo taskInfo : taskInfoList) {
            File targetMovingFile = taskInfo.getTargetMovingFile(mContext);
            if (targetMovingFile.renameTo(taskInfo.getTargetFile(mContext))) {
                taskInfo.getOriginalFile(mContext).delete();
            } else {
                renameFailedFileList.add(taskInfo);
            }
        }
        // Failed entries are removed in a second loop because removing them inside the for-each
        // over the same list would throw ConcurrentModificationException.
        for (FileMoveTaskInfo taskInfo : renameFailedFileList) {
            taskInfoList.remove(taskInfo);
        }
        return taskInfoList;
    }

    // 移設処理で作成された一時ファイルを削除する
    void deleteMovedFiles()
    {
        // Only reached after a copy was attempted, so the list has at least one entry. Only the
        // first task's target directory is searched, and every ".moving" file in it is deleted.
        File targetDir = mTaskInfoList.get(0).getTargetDir(mContext);
        if (targetDir == null) {
            return;
        }
        File[] files = targetDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String fileName) {
                if (fileName.endsWith(".moving")) {
                    return true;
                }
                return false;
            }
        });
        // listFiles returns null when the directory is missing or cannot be read.
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    // 移動後のファイルに対してDBを更新し、移動先に同じレコードがある場合は既存のファイルとレコードを削除してから更新する
    void updateDbAndDeleteFileIfNeeded(List<FileMoveTaskInfo> taskInfoList) {
        DownloadContentDao downloadContentsDao = AppDatabaseSingleton.getInstance(mContext).downloadDao();
        for (FileMoveTaskInfo taskInfo : taskInfoList) {
            String contentId = taskInfo.getContentId();
            int quality = taskInfo.getQuality();
            int part = taskInfo.getPart();
            int originalDest = taskInfo.getOriginalDest();
            int targetDest = taskInfo.getTargetDest();
            String originalFolderName = taskInfo.getOriginalFolderName();
            String targetFolderName = taskInfo.getTargetFolderName();
            try {
                downloadContentsDao.updateDestAndFolderNameByAttributes(contentId, quality, part, originalDest, targetDest, originalFolderName, targetFolderName);
            } catch (SQLiteConstraintException e) {
                // 移動先に同じレコードがある場合に備えて、一旦既存のレコードを削除してからUpdateを実行する(例外だけ拾い、後続の処理は継続させる)
                // A file of the same name was already replaced by the one just moved, which stays.
                File targetDestFile = DownloadUtil.getDownloadedFile(mContext, contentId, quality, part, targetDest, targetFolderName);
                if (targetDestFile != null && !targetDestFile.equals(taskInfo.getTargetFile(mContext))) {
                    targetDestFile.delete();
                }

                // Deleting the conflicting row frees the unique key, so the retried update can
                // take its place.
                downloadContentsDao.deleteContentById(contentId, quality, part, targetDest, targetFolderName);
                downloadContentsDao.updateDestAndFolderNameByAttributes(contentId, quality, part, originalDest, targetDest, originalFolderName, targetFolderName);
            }
        }
    }

    // アナリティクス送信用の経過秒数
    int getElapsedTimeSec(long startTimeMillis) {
        // Integer division drops the remainder, so 2999 ms counts as 2 seconds.
        return (int) ((System.currentTimeMillis() - startTimeMillis) / 1000);
    }

    // Wait Dialogの進捗を更新する
    void notifyProgressToDialog(final int sizeMb) {
        mainThreadHandler.post(() -> {
            DialogPlugin.setProgress(sizeMb);
        });
    }

    // 移設完了を通知する
    void notifyCompletedToUnity() {
        notifyToUnity("OnMoveFileCompletedNative", "");
    }

    // 移設失敗を通知する
    void notifyFailedToUnity(int type) {
        // Unity receives the type as a decimal string, "2" or "3".
        notifyToUnity("OnMoveFileFailedNative", Integer.toString(type));
    }

    // 移設キャンセルを通知する
    void notifyCanceledToUnity() {
        notifyToUnity("OnMoveFileCanceledNative", "");
    }

    // Unityにメッセージを通知する
    void notifyToUnity(final String methodName, final String message) {
        mainThreadHandler.post(() -> {
            // Sends the message to the Unity GameObject named by
            // UNITY_DOWNLOAD_FOLDER_MANAGER_GO_NAME and calls the given method with the string
            // argument.
            UnityPlayer.UnitySendMessage(UNITY_DOWNLOAD_FOLDER_MANAGER_GO_NAME, methodName, message);
        });
    }

    // アナリティクス送信処理
    void sendMoveStartAnalytics(int totalCount) {
        Bundle bundle = new Bundle();
        bundle.putInt(ANALYTICS_PARAM_TOTAL_COUNT, totalCount);
        FirebaseAnalytics.getInstance(mContext).logEvent(ANALYTICS_EVENT_MOVE_START, bundle);
    }

    void sendMoveCompletedAnalytics(long movedSize, int movedCount, int elapsedTime) {
        Bundle bundle = new Bundle();
        bundle.putLong(ANALYTICS_PARAM_MOVED_BYTE, movedSize);
        bundle.putInt(ANALYTICS_PARAM_MOVED_COUNT, movedCount);
        bundle.putInt(ANALYTICS_PARAM_ELAPSED_TIME_SEC, elapsedTime);
        FirebaseAnalytics.getInstance(mContext).logEvent(ANALYTICS_EVENT_MOVE_COMPLETED, bundle);
    }

    void sendMoveFailedAnalytics(long totalSize, long movedSize, int totalCount, int movedCount, int elapsedTime, Exception e) {
        Bundle bundle = new Bundle();
        bundle.putLong(ANALYTICS_PARAM_TOTAL_BYTE, totalSize);
        bundle.putLong(ANALYTICS_PARAM_MOVED_BYTE, movedSize);
        bundle.putInt(ANALYTICS_PARAM_TOTAL_COUNT, totalCount);
        bundle.putInt(ANALYTICS_PARAM_MOVED_COUNT, movedCount);
        bundle.putInt(ANALYTICS_PARAM_ELAPSED_TIME_SEC, elapsedTime);
        // Exception.toString already contains the message, so an IOException with the message "x"
        // is logged as "java.io.IOException: x:x".
        bundle.putString(ANALYTICS_PARAM_MOVE_ERROR, e.toString() + ":" + e.getMessage());
        FirebaseAnalytics.getInstance(mContext).logEvent(ANALYTICS_EVENT_MOVE_FAILED, bundle);
    }
}
