/*
 * Shows one download's progress in the notification shade under a fixed low-importance channel,
 * and each instance owns the notification with its id. start, complete and error each rebuild the
 * builder from scratch after cancelling the shown notification. progressUpdate reuses the builder
 * left by start, so start must run before any progress update. Tapping the notification opens
 * CustomUnityPlayerActivity with an extra saying whether the download had finished. That extra is
 * chosen from the downloaded flag when the builder is rebuilt, so setDownloaded(true) has to come
 * before complete for the tap to carry the finished key.
 */
package com.galratix.app.vrplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

// ダウンロードの通知（ローカル通知）
public class DownloadNotification {

    // 通知からAppを起動した時に渡すIntentのキー
    public static final String CALLED_NOTIFICATION_DOWNLOADING = "called_notification_downloading";
    public static final String CALLED_NOTIFICATION_DOWNLOADED = "called_notification_downloaded";

    private final Context mContext;
    private final int mId; // 複数格納のためのイントID
    private final String mFileName; // ファイル名
    /**
     * Read only when the builder is rebuilt, so changing it affects the next start, complete or
     * error, not the notification already shown.
     */
    private boolean downloaded = false; // ダウンロード完了か否か

    private final NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    private Notification mNotification;
    /**
     * The progress scale: progress values are percentages out of 100.
     */
    private static final int MAX = 100;
    private static String chanelId = "download_notification_chanel";


    public DownloadNotification(Context context, int id, String fileName) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mContext = context;
        mId = id;
        mFileName = fileName;
    }

    /**
     * NotificationChannelの作成
     */
    public static void createChannel(Context context) {
        // Channels exist only from Android 8.0 on, so below that nothing is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel chanel = new NotificationChannel(chanelId, "ダウンロード通知", NotificationManager.IMPORTANCE_LOW);
            chanel.setDescription("ダウンロードの進捗状況を通知します");

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // チャンネルを登録
            manager.createNotificationChannel(chanel);

        }
    }

    public static boolean existChannel(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below Android 8.0 there are no channels, so the check always passes.
            return true;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel chanel = manager.getNotificationChannel(chanelId);
        return chanel != null;
    }

    // ダウンロード開始通知
    public void start() {
        initBuilder();
        mBuilder.setContentText("ダウンロード中...");
        // Starts a determinate bar at 0 of 100.
        mBuilder.setProgress(MAX, 0, false);

        mBuilder.setOngoing(true); // スワイプで消去できなくする（OnGoingを解除するまでは消せない）
        notificate();
    }

    // 進捗更新通知
    public void progressUpdate(int progress) {
        // For example, progress 42 shows 'ダウンロード中... 42%' with the bar at 42 of 100.
        mBuilder.setContentText("ダウンロード中... " + progress + "%");
        mBuilder.setProgress(MAX, progress, false);
        notificate();
    }

    // 完了通知
    public void complete() {
        initBuilder();
        mBuilder.setContentText("ダウンロードが完了しました。");
        // Swaps the moving download icon set by initBuilder for the finished one.
        mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);

        mBuilder.setOngoing(false); // 削除可能
        mBuilder.setAutoCancel(true); // 削除可能
        notificate();
    }

    // 通知キャンセル
    public void cancel() {
        // Removes only the notification posted under this instance's id.
        mNotificationManager.cancel(mId);
    }

    /**
     * 　エラー処理の通知
     * エラーの場合も通知エリアに投げる
     */
    public void error() {
        initBuilder();

        mBuilder.setContentText("ダウンロードが失敗しました。");
        // Failure uses the same finished icon as completion.
        mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);

        mBuilder.setOngoing(false); // 削除可能
        mBuilder.setAutoCancel(true); // 削除可能
        notificate();
    }

    // 通知初期化
    private void initBuilder() {
        mNotificationManager.cancel(mId);
        // 共通処理
        mBuilder = new NotificationCompat.Builder(mContext, chanelId)
                .setSmallIcon(android.R.drawable.stat_sys_download) // 通知アイコン タイトルとタイトル下の左の画像
                .setTicker(mContext.getString(R.string.app_name)) // タイトル 通知が受信されるときに、画面上部に短時間表示されるテキスト。
                .setWhen(System.currentTimeMillis()) // 通知時間
                .setContentTitle(mFileName);

        Intent intent = new Intent(mContext, CustomUnityPlayerActivity.class);

        // ダウンロード完了時と、していない時の場合を通知エリアから通知押下した場合のIntentに設定
        if (!isDownloaded()) {
            intent.putExtra(CALLED_NOTIFICATION_DOWNLOADING, true);
        } else {
            intent.putExtra(CALLED_NOTIFICATION_DOWNLOADED, true);
        }

        // An explicit mutability flag is required for PendingIntents when targeting Android 12 and
        // later. FLAG_UPDATE_CURRENT puts this notification's extra in place of an earlier one's.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT); // 通知エリアから通知押下した場合に再生成

        mBuilder.setContentIntent(contentIntent);

    }

    // 通知を行う
    private void notificate() {
        // Keeps the last built notification, and notify with the same mId replaces whatever was
        // shown before.
        mNotification = mBuilder.build();
        // mId 複数通知時に一意になるID
        mNotificationManager.notify(mId, mNotification); //通知発行
    }

    /**
     * @return whether downloading is finish.
     */
    public boolean isDownloaded() {
        return downloaded;
    }

    /**
     * @param downloaded whether downloading is finish.
     */
    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
