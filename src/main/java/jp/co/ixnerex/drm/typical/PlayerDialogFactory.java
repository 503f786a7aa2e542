/*
 * Creates the player's dialogs by ID: a spinner progress dialog, and alerts built from a title and
 * a message resource. Each alert finishes the host activity both on OK and on cancel, so any of
 * these errors closes the player screen. The detail overload appends a string to the message for
 * the file-not-found and HTTP status cases. An ID not listed in a switch gives null. The class
 * wraps the activity as its context, so dialogs are built on it while finish() goes to the
 * activity itself.
 */
package jp.co.ixnerex.drm.typical;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;

import jp.co.ixnerex.drm.addon.legacy.R;
import jp.co.ixnerex.drm.android.video.VideoPlayerDialogs;

public class PlayerDialogFactory extends ContextWrapper implements VideoPlayerDialogs.DialogID {

    private final Activity mActivity;

    public PlayerDialogFactory(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    /**
     * Case labels must be compile-time constants, so the IDs from VideoPlayerDialogs.DialogID are
     * constants; any ID other than these nine returns null.
     */
    public Dialog createDialog(int id) {
        switch (id) {
        case IDD_Progress:
            return newIDD_Progress();
        case IDD_AcquireRightsFailure:
            return newIDD_AcquireRightsFailure();
        case IDD_LoadMetadataFailedForFile:
            return newIDD_LoadMetadataFailedForFile();
        case IDD_LoadMetadataFailedForNet:
            return newIDD_LoadMetadataFailedForNet();
        case IDD_FileNotFound:
            return newIDD_FileNotFound();
        case IDD_NoNetworkConnection:
            return newIDD_NoNetworkConnection();
        case IDD_NetworkErrorOccurred:
            return newIDD_NetworkErrorOccurred();
        case IDD_HttpStatusCode:
            return newIDD_HttpStatusCode();
        case IDD_HdmiOutputForbidden:
            return newIDD_HdmiOutputForbidden();
        }
        return null;
    }

    /**
     * Only file-not-found and HTTP status take a detail; every other ID returns null here, even
     * where the one-argument form builds a dialog.
     */
    public Dialog createDialog(int id, String detail) {
        switch (id) {
        case IDD_FileNotFound:
            return newIDD_FileNotFound(detail);
        case IDD_HttpStatusCode:
            return newIDD_HttpStatusCode(detail);
        }
        return null;
    }

    private void finish() {
        mActivity.finish();
    }

    private DialogInterface.OnCancelListener onCancelFinisher() {
        return new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        };
    }

    private DialogInterface.OnClickListener onClickFinisher() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        };
    }

    private Dialog newIDD_Progress() {
        // The initializer's getString() is the factory's own Context method, used with an ID from
        // the imported legacy R class. Unlike the alerts, this dialog gets no finishing listener.
        ProgressDialog progressDialog = new ProgressDialog(this) {
            {
                setProgressStyle(ProgressDialog.STYLE_SPINNER);
                setMessage(getString(R.string.wsdrm_typical_progress_waiting));
            }
        };
        return progressDialog;
    }
    
    private Dialog newDialog(int titleId, int msgId) {
        // The message is resolved through the activity; the builder resolves the title later from
        // its resource ID.
        return newDialog(titleId, mActivity.getString(msgId));
    }
    
    private Dialog newDialog(int titleId, String message) {
        // Cancel and OK each get a fresh listener, and both end in finish().
        return new AlertDialog.Builder(PlayerDialogFactory.this).
                setTitle(titleId).
                setMessage(message).
                setOnCancelListener(onCancelFinisher()).
                setPositiveButton(android.R.string.ok, onClickFinisher()).
                create();
    }
    
    private Dialog newIDD_AcquireRightsFailure() {
        return newDialog(R.string.wsdrm_typical_alert_aquireLicenseFailureTitle, R.string.wsdrm_typical_alert_aquireLicenseFailureMsg);
    }

    private Dialog newIDD_NoNetworkConnection() {
        return newDialog(R.string.wsdrm_typical_alert_noNetConnectionTitle, R.string.wsdrm_typical_alert_noNetConnectionMsg);
    }

    private Dialog newIDD_NetworkErrorOccurred() {
        return newDialog(R.string.wsdrm_typical_alert_titleNet, R.string.wsdrm_typical_alert_netErrOccurred);
    }

    private Dialog newIDD_HttpStatusCode() {
        return newDialog(R.string.wsdrm_typical_alert_titleNet, R.string.wsdrm_typical_alert_httpStatusCode);
    }

    /**
     * The detail is appended with no separator, so a detail of " 404" gives the status message
     * followed directly by " 404".
     */
    private Dialog newIDD_HttpStatusCode(String suffix) {
        return newDialog(R.string.wsdrm_typical_alert_titleNet, 
                mActivity.getString(R.string.wsdrm_typical_alert_httpStatusCode)
                + suffix);
    }

    private Dialog newIDD_FileNotFound() {
        return newDialog(R.string.wsdrm_typical_alert_titleFile, R.string.wsdrm_typical_alert_fileNotFound);
    }

    private Dialog newIDD_FileNotFound(String suffix) {
        return newDialog(R.string.wsdrm_typical_alert_titleFile, 
                mActivity.getString(R.string.wsdrm_typical_alert_fileNotFound) 
                + suffix);
    }

    private Dialog newIDD_LoadMetadataFailedForNet() {
        return newDialog(R.string.wsdrm_typical_alert_titleNet, R.string.wsdrm_typical_alert_loadMetaFailed);
    }

    private Dialog newIDD_LoadMetadataFailedForFile() {
        return newDialog(R.string.wsdrm_typical_alert_titleFile, R.string.wsdrm_typical_alert_loadMetaFailed);
    }

    private Dialog newIDD_HdmiOutputForbidden() {
        return newDialog(R.string.wsdrm_typical_alert_hdmiOutputForbiddenTitle, R.string.wsdrm_typical_alert_hdmiOutputForbiddenMsg);
    }

}
