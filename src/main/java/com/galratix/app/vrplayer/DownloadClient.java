/*
 * Keeps the process-wide table of download tasks and runs them one at a time. A request comes in
 * through addDownloadRequest, which cancels any task with the same primary key and refuses new
 * work when the table is full. Otherwise it stores a new task, turns on network monitoring and
 * submits the task to a shared single-thread executor. Status, progress, error code, pause and
 * cancel calls all look tasks up by the same key, built from id, quality, part and destination.
 * finishTask drops a task, and once the table is empty it shuts the executor down and stops
 * network monitoring, so the next start rebuilds both.
 */
package com.galratix.app.vrplayer;

import android.content.Context;

import com.galratix.app.vrplayer.common.DownloadUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// クライアント
public class DownloadClient
{
    /**
     * The Context from the first getInstance call is kept, and contexts passed by later calls are
     * ignored.
     */
    private static DownloadClient Instance;
    private final Context context;

    /**
     * Holds tasks by generatePrimaryKey, whether queued, running, paused or restored as failed;
     * entries leave only through a replacing request, cancelTask or finishTask.
     */
    private final Map<String, DownloadTask> tasks;
    private static ExecutorService mExecutorService;

    public static synchronized DownloadClient getInstance(Context context) {
        if (Instance == null) {
            Instance = new DownloadClient(context);
        }
        return Instance;
    }

    private DownloadClient(Context context) {
        this.context = context;
        tasks = new HashMap<>();
    }

    // キュー内のタスク数
    public int getTaskCount() {
        // Counts every entry whatever its status, so tasks restored as failed also use up room
        // against MAX_DOWNLOAD_COUNT.
        return tasks.size();
    }

    // ダウンロードの追加
    public synchronized int addDownloadRequest(DownloadTaskContent taskContent) {

        // 同じキーのタスクが既にある場合はキャンセルして差し替える
        String primaryKey = DownloadUtil.generatePrimaryKey(taskContent);
        // The old task is removed before the capacity check, so re-requesting a key never needs a
        // free slot: with the table full and the key present, the old task is cancelled and the
        // new one still starts.
        if (tasks.containsKey(primaryKey)) {
            DownloadTask oldTask = tasks.get(primaryKey);
            if (oldTask != null) {
                oldTask.cancelTask();
                tasks.remove(primaryKey);
            }
        }

        // キューが詰まっている場合
        if (this.getTaskCount() >= DownloadUtil.MAX_DOWNLOAD_COUNT) {
            // Returns 3 without storing or starting anything, while start always returns 0.
            return 3;
        }

        // ダウンロード開始
        return this.start(taskContent, primaryKey);
    }

    // 進行中タスクの削除
    // キャンセル。中途半端な状態のファイルは削除する。
    public int cancelTask(String id, int quality, int part, int destination)
    {
        try {
            // 一時データの削除
            DownloadTmpContentsManager manager = DownloadTmpContentsManager.getInstance(context);
            // Temporary data is deleted first, whether or not a task is stored; if this throws,
            // the task is neither cancelled nor removed and 1 is returned.
            manager.deleteFileAndData(id, quality, part, destination);

            // タスクの削除
            String primaryKey = DownloadUtil.generatePrimaryKey(id, quality, part, destination);
            DownloadTask task = tasks.get(primaryKey);
            if (task != null) {
                task.cancelTask();
                tasks.remove(primaryKey); // 実行中のタスクをcancel終了
            }
        }
        catch(Exception e) {
            return 1;
        }

        return 0;
    }

    // タスクの一時停止
    public int pauseTask(String id, int quality, int part, int destination)
    {
        try {
            String primaryKey = DownloadUtil.generatePrimaryKey(id, quality, part, destination);
            DownloadTask task = tasks.get(primaryKey);
            if (task != null) {
                task.pauseTask();
            }
        }
        catch(Exception e) {
            return 1;
        }

        return 0;
    }

    // 進捗の取得
    public float getProgress(String id, int quality, int part, int destination) {
        String primaryKey = DownloadUtil.generatePrimaryKey(id, quality, part, destination);
        DownloadTask task = tasks.get(primaryKey);
        if (task == null) {
            return 0;
        }
        return task.getProgress();
    }

    // 現在キューに入っているコンテンツの取得
    public String getTaskList() {
        try {
            List<DownloadTaskContent> contentList = new ArrayList<>();
            Gson gson = new Gson();

            if (tasks.size() != 0) {
                for (Map.Entry<String, DownloadTask> entry : tasks.entrySet()) {
                    contentList.add(entry.getValue().content);
                }
            }

            return gson.toJson(contentList);
        } catch(Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    // タスクのステータス取得（タスクがない場合は-1）
    public int getTaskStatus(String id, int quality, int part, int destination)
    {
        // -1 marks a key with no stored task; DownloadPlugin.getStatus relies on it to fall back
        // to saved downloads.
        int status = -1;

        String primaryKey = DownloadUtil.generatePrimaryKey(id, quality, part, destination);
        DownloadTask task = tasks.get(primaryKey);
        if (task != null) {
            status = task.getTaskStatus();
        }

        return status;
    }

    // タスクのエラーコード取得
    public int getErrorCode(String id, int quality, int part, int destination)
    {
        int errorCode = 0;

        String primaryKey = DownloadUtil.generatePrimaryKey(id, quality, part, destination);
        DownloadTask task = tasks.get(primaryKey);
        if (task != null) {
            errorCode = task.getErrorCode();
        }

        return errorCode;
    }

    // タスク開始
    private int start(DownloadTaskContent taskContent, String primaryKey) {

        // addDownloadRequest has already removed any task under this key, so enqueue always builds
        // a new one here.
        DownloadTask task = this.enqueue(taskContent, primaryKey, false);

        DownloadNetworkObserver networkObserver = DownloadNetworkObserver.getInstance(context);
        networkObserver.registerNetworkCallback();

        // The executor has one thread, so tasks run one after another in submission order.
        task.executeOnExecutor(getExecutorService() );
        return 0;
    }

    public DownloadTask enqueue(DownloadTaskContent taskContent, String primaryKey, boolean isStatusFailed) {
        // An existing task is returned as it is, and isStatusFailed is ignored for it.
        if (tasks.containsKey(primaryKey)) {
            return tasks.get(primaryKey);
        }

        // 1 からのindex
        int index = tasks.size() + 1;
        // index is the table size plus one at this moment, e.g. with two tasks stored the new one
        // gets 3.
        DownloadTask task = new DownloadTask(context, taskContent, primaryKey, index);
        // Tasks restored from leftovers get the FAILED code before being stored, so getTaskStatus
        // reports it; they are not run here.
        if (isStatusFailed) {
            // Failedステータス
            task.setTaskStatus(DownloadUtil.getStatusCode(DownloadTask.DownloadStatus.FAILED));
        }

        tasks.put(primaryKey, task);

        return task;
    }

    public boolean existTask(DownloadTaskContent taskContent) {
        return tasks.containsKey(DownloadUtil.generatePrimaryKey(taskContent));
    }

    private synchronized ExecutorService getExecutorService() {
        if (mExecutorService == null) {
            // FIFO
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        return mExecutorService;
    }

    // タスクの終了
    public void finishTask(String id, int quality, int part, int destination){
        String primaryKey = DownloadUtil.generatePrimaryKey(id, quality, part, destination);
        tasks.remove(primaryKey);

        // すべてのタスク終了
        if (tasks.size() == 0) {
            // shutdown lets already submitted tasks finish but accepts no new ones; nulling the
            // field makes the next start build a fresh executor.
            if (mExecutorService != null) {
                if (!mExecutorService.isShutdown()) {
                    // ExecutorService(Thread pool スレッドプール)の終了
                    mExecutorService.shutdown();
                    mExecutorService = null;

                    // Network monitoring stops with the last task and is turned on again by the
                    // next start.
                    DownloadNetworkObserver networkObserver = DownloadNetworkObserver.getInstance(context);
                    networkObserver.unregisterNetworkCallback();
                }
            }
        }
    }
}
