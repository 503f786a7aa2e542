/*
 * Queues file-move requests and runs them in batches as a FileMoveTask on a single-thread
 * executor, through one shared instance. addFileMoveTask adds to the queue; moveFiles copies the
 * queue into a new task, submits it and empties the queue. When the task finishes, its callback
 * starts a new thread that runs shutdownExecutorService, which clears the executor and task handle
 * so the next batch gets a fresh executor. stopMoveFiles interrupts the running task, and
 * isMovingNow and isCanceling report the shared flags.
 */
package com.galratix.app.vrplayer;

import android.content.Context;

import com.galratix.app.vrplayer.common.DownloadUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class FileMoveClient
{
    /**
     * Static, so one executor serves the whole process; getExecutorService creates it on demand
     * and shutdownExecutorService sets it back to null after each batch.
     */
    private static ExecutorService mExecutorService;

    private static FileMoveClient Instance;

    private final Context mContext;
    private final List<FileMoveTaskInfo> mTaskInfoList = new ArrayList<FileMoveTaskInfo>();

    // 実行中の移動タスク(キャンセルと実行中判定に使用)
    private Future mTask = null;
    /**
     * True only while shutdownExecutorService waits for termination; isMovingNow reports false
     * during that window even though mTask is still set.
     */
    private boolean mIsShuttingDown = false;
    private boolean mIsCanceling = false;
    private final int mShutdownTimeoutSec = 30;

    private FileMoveClient(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so that racing first callers share one instance; the context passed on any
     * later call is ignored.
     */
    public synchronized static FileMoveClient getInstance(Context context) {
        if (Instance == null) {
            Instance = new FileMoveClient(context);
        }
        return Instance;
    }

    // 指定された移動先にすでに目的ファイルが存在するかどうかを確認する
    public boolean existsSameFileInDestinationFolder(FileMoveTaskInfo taskInfo) {
        // listFiles gives null when the directory is missing or unreadable, which the null check
        // below treats as no matching file.
        File[] targetFiles = DownloadUtil.getDownloadDirPath(
                mContext, taskInfo.getTargetDest(), taskInfo.getTargetFolderName())
                .listFiles((File dir, String filename) -> filename.startsWith(taskInfo.getWsFileNamePrefix())
                                                          && filename.endsWith(".wsdcf"));
        // 目的ファイルがあればtrue
        return targetFiles != null && targetFiles.length > 0;
    }

    /**
     * Requests wait here until the next moveFiles call takes a snapshot of them.
     */
    public void addFileMoveTask(FileMoveTaskInfo taskInfo) {
        mTaskInfoList.add(taskInfo);
    }

    /**
     * Does nothing while a move is running; requests added meanwhile stay queued for a later call.
     * A call made while the last move's executor is shutting down waits for it to finish.
     */
    public synchronized void moveFiles() {
        if (this.isMovingNow()) {
            return;
        }
        // The copy of the list keeps the running task unaffected by the clear below. The callback
        // runs on the executor's own thread, so the shutdown is moved to a new thread; awaiting
        // termination from inside the task would wait on itself until the timeout.
        mTask = this.getExecutorService().submit(new FileMoveTask(mContext,
                new ArrayList<FileMoveTaskInfo>(mTaskInfoList),
                () -> new Thread(this::shutdownExecutorService).start()
                )
        );
        mTaskInfoList.clear();
    }

    public void stopMoveFiles() {
        mIsCanceling = true;
        // cancel(true) interrupts the executor thread, and FileMoveTask checks the interrupt flag
        // after each buffer it writes.
        this.mTask.cancel(true);
    }

    public boolean isMovingNow() {
        return mTask != null && !mIsShuttingDown;
    }

    public boolean isCanceling() {
        return mIsCanceling;
    }

    /**
     * Fields are reset in finally even when the wait times out or is interrupted, so a later
     * moveFiles can start a new executor.
     */
    synchronized void shutdownExecutorService()
    {
        mIsShuttingDown = true;

        mExecutorService.shutdown();
        try {
            if(!mExecutorService.awaitTermination(mShutdownTimeoutSec, TimeUnit.SECONDS)) {
                throw new Exception("FileMoveClient.mExecutorService shutdown timeout.");
            }
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        finally {
            mExecutorService = null;
            mTask = null;
        }

        mIsShuttingDown = false;
        mIsCanceling = false;
    }

    private synchronized ExecutorService getExecutorService() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        return mExecutorService;
    }
}
