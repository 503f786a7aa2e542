/*
 * Turns each playback error type into an action on the hosting Activity: either a numbered dialog
 * from VideoPlayerDialogs, shown through Activity.showDialog and so built by the activity's
 * onCreateDialog, or finishing the activity. onDefault logs the exception and ends the activity,
 * as do the URI syntax and unsupported scheme handlers, which show no dialog.
 */
package jp.co.ixnerex.drm.android.video;

import android.app.Activity;
import android.util.Log;
import android.widget.MediaController;

import java.io.FileNotFoundException;
import java.net.URISyntaxException;

import jp.co.ixnerex.drm.android.pub.WsdVideoInteraction;
import jp.co.ixnerex.drm.android.pub.exceptions.AcquireRightsFailureException;
import jp.co.ixnerex.drm.android.pub.exceptions.HdmiOutputForbiddenException;
import jp.co.ixnerex.drm.android.pub.exceptions.HttpStatusCodeException;
import jp.co.ixnerex.drm.android.pub.exceptions.LoadDcfHeaderFailureException;
import jp.co.ixnerex.drm.android.pub.exceptions.SchemeNotSupportedException;
import jp.co.ixnerex.toolbox.net.TbConnectivityManager;

/**
 * Dialog を出力する基本的な OnErrorListener。
 */
public class WsdBasicErrorListener
        implements WsdVideoInteraction.OnErrorListener {
    public final Activity activity;

    /**
     * Holds the activity that shows each dialog and is finished on the errors that end playback.
     */
    public WsdBasicErrorListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDefault(Exception ex) {
        // Logged with its stack trace under the tag WsdBasicErrorListener before finishing.
        Log.e("WsdBasicErrorListener", "OnErrorListener.onDefault()", ex);

        this.activity.finish();
    }

    @Override
    public void onError(AcquireRightsFailureException ex) {
        this.activity.showDialog(VideoPlayerDialogs.DialogID.IDD_AcquireRightsFailure);
    }

    @Override
    public void onError(URISyntaxException ex) {
        this.activity.finish();
    }

    @Override
    public void onError(SchemeNotSupportedException ex) {
        this.activity.finish();
    }

    @Override
    public void onError(LoadDcfHeaderFailureException ex) {
        int dialogId;

        // ネットワークが切れている（可能性がある）時か、ロードエラーのみか
        boolean isHttpScheme = ex.isHttpScheme();
        // http and https URIs with no connection give the no-network dialog and connected ones the
        // network load-failure dialog; file and any other scheme fall to the file load-failure
        // dialog.
        if (isHttpScheme
                && !TbConnectivityManager.isConnected(this.activity.getApplicationContext())) {
            dialogId = VideoPlayerDialogs.DialogID.IDD_NoNetworkConnection;
        }
        else if (isHttpScheme) {
            dialogId = VideoPlayerDialogs.DialogID.IDD_LoadMetadataFailedForNet;
        }
        else {
            dialogId = VideoPlayerDialogs.DialogID.IDD_LoadMetadataFailedForFile;
        }

        this.activity.showDialog(dialogId);
    }

    @Override
    public void onError(HttpStatusCodeException ex) {
        // One dialog serves every status; statusCode is not read here.
        this.activity.showDialog(VideoPlayerDialogs.DialogID.IDD_HttpStatusCode);
    }

    @Override
    public void onError(FileNotFoundException ex) {
        this.activity.showDialog(VideoPlayerDialogs.DialogID.IDD_FileNotFound);
    }

    @Override
    public void onError(
            HdmiOutputForbiddenException ex) {
        // WsdBasicPlayerActivity の場合は再生を一時停止する。
        // Only WsdBasicPlayerActivity exposes its video view; other activities show the dialog
        // while playback continues.
        if (activity instanceof WsdBasicPlayerActivity) {
            VideoViewLike videoViewLike =
                    ((WsdBasicPlayerActivity) activity).getVideoViewLike();
            MediaController.MediaPlayerControl mediaPlayerControl =
                    videoViewLike.getMediaPlayerControl();
            // Paused before showDialog, so playback has already stopped when the dialog is
            // requested.
            mediaPlayerControl.pause();
        }
        activity.showDialog(VideoPlayerDialogs.DialogID.IDD_HdmiOutputForbidden);
    }
}
