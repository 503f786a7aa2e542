/*
 * Downloads one content file over HTTP on an AsyncTask, resuming from the bytes already in the
 * temporary file, and reports each status change to Unity by key. The constructor fetches the
 * total size and reads the partial file length. onPreExecute starts two timers: one pushes the
 * progress field to the notification each second, and one polls the active network. doInBackground
 * checks size, storage and file, then streams the rest with a Range request while publishing
 * progress. onPostExecute or onCancelled stops the timers, and a successful run hands the
 * temporary file to the downloaded contents store.
 */
package com.galratix.app.vrplayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.galratix.app.vrplayer.common.DownloadUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.unity3d.player.UnityPlayer;

import io.reactivex.observers.DisposableCompletableObserver;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class DownloadTask extends AsyncTask<Void, Float, Boolean> {
  private static final int BUFFER_SIZE = 8192;
  private static final String REQUEST_PROPERTY_KEY = "Range";
  private static final String REQUEST_PROPERTY_VALUE_FORMAT = "bytes=%d-%d";
  /**
   * Okio's read returns -1 once the source is exhausted, which ends the copy loop.
   */
  private static final int FINISH_READ_BUFFERED_SOURCE = -1;
  private float progress;
  private File downloadFile;
  private File downloadDir;
  private long downloadedSize;
  private long downloadFileSize;
  /**
   * Holds a DownloadStatus ordinal rather than the enum, so callers read it as an int through
   * getTaskStatus.
   */
  private int status;
  private Context context;
  private Timer notificationTimer;
  private final Timer networkCheckTimer = new Timer();
  /**
   * In milliseconds, since Timer.scheduleAtFixedRate takes its period in ms, so the network is
   * polled every 10 ms.
   */
  private final long networkCheckInterval = 10;
  private DownloadNotification notification;
  private int notificationTimerIntervalMs = 1000;
  private boolean isDownloading = false;
  /**
   * Written by the network check timer thread and read by the download loop; once true it is never
   * cleared for this task.
   */
  private boolean isUsingMobileAlthoughNotPermitted = false;
  private boolean shouldUseWifi = false;
  private ConnectivityManager connectivityManager;

  public final DownloadTaskContent content;

  /**
   * Sent as the message argument to Unity on every status change so the receiver can tell which
   * task changed.
   */
  public String key = null;

  private final String ANALYTICS_EVENT_NOT_PERMITTED_NETWORK = "not_allowed_mobile_download";

  public enum DownloadStatus {
    DEFAULT,
    READY,
    DOWNLOADING,
    PAUSE,
    DONE,
    FAILED,
    CANCEL,
  };

  /**
   * コンストラクタ
   *
   * @param context          コンテキスト
   * @param content          ダウンロードタスク情報
   * @param key              ダウンロードタスク区別キー
   * @param notificationId 通知に渡す値
   */
  DownloadTask(Context context, DownloadTaskContent content, String key, int notificationId) {
    this.key = key;
    this.context = context;
    this.content = content;
    // Makes a blocking HTTP GET on the calling thread to learn the total size; -1 means the size
    // is unknown and makes doInBackground fail with ERROR_INTERNAL.
    downloadFileSize = getFileSize();
    status = DownloadStatus.DEFAULT.ordinal();
    notification = new DownloadNotification(context, notificationId, content.title);
    downloadDir = DownloadUtil.getDownloadDirPath(context, content.destination);
    downloadFile = DownloadTmpContentsManager.getInstance(context).getFile(downloadDir, content);
    // The length of any existing temporary file becomes the resume offset used in the Range header
    // and the capacity check.
    downloadedSize = downloadFile.length();
  }


  @Override
  protected void onPreExecute() {
    super.onPreExecute();

    changeStatusAndNotifyToUnity(DownloadStatus.READY);

    notification.start();

    isDownloading = true;
    notificationTimer = new Timer();
    // The timer thread reads the progress field that onProgressUpdate writes; for example,
    // progress 0.5 is shown as 50.
    notificationTimer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
        if (isDownloading) {
          notification.progressUpdate((int) (progress * 100));
        }
      }
    }, notificationTimerIntervalMs, notificationTimerIntervalMs);

    // Records the content in the temporary-content store before any bytes are fetched.
    DownloadTmpContentsManager.getInstance(context).insertOrUpdateContentDataAsync(
        DownloadUtil.getTmpContentEntityFromTaskContent(this.content));

    // Read once here, so changing the wifi-only preference mid-download has no effect on this
    // task.
    shouldUseWifi = PlayerPrefsUtil.getInstance(context).isOnlyUseWifiDownload();
    connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    networkCheckTimer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
        updateCurrentNetworkState();
      }
    }, 0, networkCheckInterval);
  }


  @Override
  protected Boolean doInBackground(Void... params) {
    // Status becomes DOWNLOADING before the checks, so a failing check still passes through it
    // before onPostExecute reports FAILED.
    changeStatusAndNotifyToUnity(DownloadStatus.DOWNLOADING);
    if (downloadFileSize == -1) {
      content.errorCode = DownloadUtil.ERROR_INTERNAL;
      return false;
    }
    // 空き容量のチェック
    if (isOverCapacity()) {
      content.errorCode = DownloadUtil.ERROR_CAPACITY_SHORTAGE;
      return false;
    }

    // 保存先が外部でSDカードに書き込めない場合は終了する
    if (content.destination == DownloadUtil.DownloadDest.EXTERNAL.ordinal()
        && !DownloadUtil.canDownloadToSDCard(context, downloadFileSize)) {
      content.errorCode = DownloadUtil.ERROR_EXTERNAL_STORAGE_OVER_FILE_SIZE;
      return false;
    }

    if (!createFileIfNeeded(downloadFile, downloadDir)) {
      content.errorCode = DownloadUtil.ERROR_INTERNAL;
      return false;
    }
    // 既に全てのファイルがダウンロードされている場合
    if (downloadedSize >= downloadFileSize) {
      return true;
    }


    BufferedSource src = null;
    BufferedSink sink = null;
    Response response = null;
    try {
      // A fresh client with no cache, so the range read always goes to the server.
      OkHttpClient client = new OkHttpClient.Builder()
          .cache(null)
          .build();
      // Asks only for the missing bytes: with 1000 bytes on disk and a total of 5000, the header
      // is bytes=1000-5000.
      Request req = new Request.Builder()
          .url(content.url)
          .get()
          .addHeader(REQUEST_PROPERTY_KEY, String.format(REQUEST_PROPERTY_VALUE_FORMAT, downloadedSize, downloadFileSize))
          .build();
      // Executed through Firebase Performance so the request is measured; the call blocks this
      // background thread.
      response = FirebasePerfOkHttpClient.execute(client.newCall(req));
      if (!response.isSuccessful()) {
        content.errorCode = DownloadUtil.ERROR_INTERNAL;
        return false;
      }
      src = Okio.buffer(Okio.source(response.body().byteStream()));
      // A server that ignores the range sends the whole body, which starts the file afresh.
      if (response.code() != 206) {
        downloadedSize = 0;
      }
      // After a 206 with a non-zero offset the file is opened for appending; otherwise it is
      // truncated and written from the start.
      if (downloadedSize > 0) {
        sink = Okio.buffer(Okio.appendingSink(downloadFile));
      } else {
        sink = Okio.buffer(Okio.sink(downloadFile));
      }

      // createFileIfNeeded can return true after an exception, so presence is checked again; a
      // missing file fails the task without setting an error code.
      if (downloadFile.exists()) {
        Buffer buf = sink.getBuffer();
        for (; ; ) {
          long read;

          // Reads up to 8192 bytes straight into the sink's own buffer, and emit then pushes them
          // to the file, so no separate copy array is needed.
          read = src.read(buf, BUFFER_SIZE);
          if (read == FINISH_READ_BUFFERED_SOURCE) {
            break;
          }
          sink.emit();

          downloadedSize += read;
          // For example, 2500 of 5000 bytes publishes 0.5, which reaches the progress field
          // through onProgressUpdate on the main thread.
          if (downloadFileSize > 0 && downloadedSize > 0) {
            publishProgress((float) downloadedSize / (float) downloadFileSize);
          }

          // Checked once per chunk, so a switch to mobile data is noticed within one read; the
          // thrown exception lands in the generic catch and sets ERROR_INTERNAL.
          if (isUsingMobileAlthoughNotPermitted) {
            FirebaseAnalytics.getInstance(context).logEvent(ANALYTICS_EVENT_NOT_PERMITTED_NETWORK, null);
            throw new Exception("The download continued on the mobile network even though wifi-only downloads is active");
          }
        }
      } else {
        return false;
      }
    } catch (SSLException e) {
      content.errorCode = DownloadUtil.ERROR_NOT_NETWORK_CONNECTION;
      return false;
    } catch (Exception e) {
      content.errorCode = DownloadUtil.ERROR_INTERNAL;
      return false;
    } finally {
      // Runs on every exit path after the checks above; onPostExecute and onCancelled cancel it
      // too. A cancelled Timer cannot be scheduled again.
      networkCheckTimer.cancel();

      // Each close is wrapped separately so a null or failing resource does not stop the others
      // from closing.
      try {
        response.body().close();
      } catch (Exception e) {
      }
      try {
        src.close();
      } catch (Exception e) {
      }
      try {
        sink.close();
      } catch (Exception e) {
      }
    }

    // Reached only after the loop ends at -1 without an exception.
    return true;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    super.onPostExecute(result);

    notification.setDownloaded(true);
    isDownloading = false;
    notificationTimer.cancel();
    networkCheckTimer.cancel();

    if (result) {
      notification.complete();
      // One timestamp is shared by the rename and the database insert so both records carry the
      // same time.
      final long downloadedAt = System.currentTimeMillis();
      DownloadTmpContentsManager.getInstance(context).renameFileAndDeleteTmpContentDataAsync(downloadDir,
          content, downloadedAt);
      // DONE is reported only when the insert completes; a failed insert is logged to Crashlytics
      // and reported as ERROR_FOREGROUND_FAILED.
      DownloadedContentsManager.getInstance(context).insertContentDataAsync(content, downloadedAt, new DisposableCompletableObserver() {
        @Override
        public void onComplete() {
          changeStatusAndNotifyToUnity(DownloadStatus.DONE);
        }

        @Override
        public void onError(Throwable e) {
          FirebaseCrashlytics.getInstance().recordException(e);
          changeFailedAndNotifyToUnity(DownloadUtil.ERROR_FOREGROUND_FAILED);
        }
      });
    } else {
      notification.error();
      changeStatusAndNotifyToUnity(DownloadStatus.FAILED);
    }
  }

  /**
   * ダウンロードタスクをキャンセルする
   */
  public void cancelTask() {
    notification.cancel();
    // cancel(true) interrupts the background thread, and onCancelled runs instead of
    // onPostExecute; the partial file is not removed here.
    this.cancel(true);
    changeStatusAndNotifyToUnity(DownloadStatus.CANCEL);
  }

  /**
   * ダウンロードタスクを一時停止にする
   */
  public void pauseTask() {
    // Unlike cancelTask, this leaves the notification alone and reports PAUSE; the partial file
    // also stays on disk.
    this.cancel(true);
    changeStatusAndNotifyToUnity(DownloadStatus.PAUSE);
  }

  @Override
  protected void onProgressUpdate(Float... progress) {
    super.onProgressUpdate(progress);
    // Only the latest value is kept; the notification timer samples it each second.
    this.progress = progress[0];
  }

  @Override
  protected void onCancelled() {
    super.onCancelled();
    isDownloading = false;
    // A recovered task that never ran has no notification timer.
    if (notificationTimer != null) {
      notificationTimer.cancel();
    }
    networkCheckTimer.cancel();
  }

  /**
   * ダウンロードの進捗状況を示す0.0～1.0の値を取得する
   *
   * @return ダウンロードタスクの進捗
   */
  public float getProgress() {
    return progress;
  }

  /**
   * @return DownloadStatusで定義されている状態のいずれかを返す
   */
  public int getTaskStatus() {
    return status;
  }

  /**
   * Writes the raw int without notifying Unity, unlike changeStatusAndNotifyToUnity.
   */
  public void setTaskStatus(int status) {
    this.status = status;
  }

  /**
   * @return エラーコードを返す
   */
  public int getErrorCode() {
    return content.errorCode;
  }

  /**
   * @return ダウンロード中のファイル
   */
  public File getDownloadFile() {
    return downloadFile;
  }

  /**
   * 必要に応じてディレクトリとファイルを生成する
   * @param file 生成するファイル
   * @param dir  生成するディレクトリ
   */
  private boolean createFileIfNeeded(File file, File dir) {
    try {
      // The result of mkdirs is not checked. Only a false from createNewFile returns false, and an
      // exception is logged and still yields true.
      if (!dir.exists()) {
        dir.mkdirs();
      }
      if (!file.exists()) {
        if (!file.createNewFile()) {
          return false;
        }
      }
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    }

    return true;
  }

  /**
   * ダウンロードの状態をUnity側に通知する
   *
   * @param status downloadTaskのいずれかのstatus
   */
  private void changeStatusAndNotifyToUnity(DownloadStatus status) {
    this.status = status.ordinal();
    // Unity's DownloadManager object is told only which key changed; the new status and error code
    // are read through getTaskStatus and getErrorCode.
    UnityPlayer.UnitySendMessage("DownloadManager", "OnDownloadStatusChanged", key);
  }

  /**
   * 任意のダウンロード失敗時のタスクの状態をUnity側に通知する
   *
   * @param errorCode エラーコード
   */
  public void changeFailedAndNotifyToUnity(int errorCode) {
    // The error code is set before the status so it is already in place when Unity is notified.
    content.errorCode = errorCode;
    changeStatusAndNotifyToUnity(DownloadStatus.FAILED);
  }

  private long getFileSize() {
    // Every failure path returns -1: a null URL, an unsuccessful response, a missing
    // content-length, or an unparsable value.
    if (content.url == null) {
      return -1;
    }
    Response response = null;
    try {
      OkHttpClient client = new OkHttpClient.Builder()
          .cache(null)
          .build();
      Request req = new Request.Builder()
          .url(content.url)
          .get()
          .build();

      // A full GET whose body is closed unread in finally; only the content-length header is used.
      response = FirebasePerfOkHttpClient.execute(client.newCall(req));
      if (!response.isSuccessful()) {
        throw new RuntimeException("http connection failed when get file size");
      }
      String contentLength = response.header("content-length");
      if (contentLength == null) {
        return -1;
      }
      return Long.parseLong(contentLength);
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      return -1;
    } finally {
      try {
        response.body().close();
      } catch (Exception e) {
      }
    }
  }

  private boolean isOverCapacity() {
    // Checks only the bytes still needed: a 5000-byte total with 1000 already on disk checks 4000.
    return DownloadUtil.isOverFileSize(context,
                                       content.destination,
                                       downloadFileSize - downloadedSize);
  }

  private void updateCurrentNetworkState() {
    boolean isOnWifi = false;
    boolean isOnMobile = false;

    // Runs on the network timer thread every 10 ms.
    NetworkInfo network = connectivityManager.getActiveNetworkInfo();
    if (network != null && network.isConnected()) {
      if (network.getType() == ConnectivityManager.TYPE_WIFI) {
        isOnWifi = true;
      } else if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
        isOnMobile = true;
      }
    }

    // Only ever sets the flag, so returning to wifi does not clear it; one sample on mobile data
    // ends the current download at its next chunk.
    if (!isOnWifi && isOnMobile && shouldUseWifi) {
      isUsingMobileAlthoughNotPermitted = true;
    }
  }
}
