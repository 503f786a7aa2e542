/*
 * Shows an SSL warning dialog and reports the user's choice to one SslErrorHandler at most once.
 * Button clicks and dismissal of the dialog both come back to this object: continuing calls
 * proceed, while a dismissal that reaches the handler first calls cancel. fireHandler clears the
 * stored handler before using it, so whichever path runs first decides and later calls do nothing.
 */
package jp.co.ixnerex.drm.typical;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

/**
 * SSL エラー時の警告ダイアログをまとめて制御するクラス。
 * <p>
 * 続行が選ばれないままダイアログが破棄された場合は、キャンセルとみなす。
 */
public class SecurityWarningDialogStation implements DialogInterface.OnDismissListener, DialogInterface.OnClickListener {
    /**
     * The cancel button goes in the dialog's positive slot and the continue button in the negative
     * slot; onClick compares against these same constants.
     */
    static final int BUTTON_CANCEL = DialogInterface.BUTTON_POSITIVE;
    static final int BUTTON_OK     = DialogInterface.BUTTON_NEGATIVE;

    private SslErrorHandler mHandler;
    private final SecurityWarningDetailsBuilder mDetails;

    /** このダイアログステーションを利用して SSL 警告ダイアログを表示した場合、その結果は引数のハンドラに通知される。 */
    public SecurityWarningDialogStation(SslErrorHandler handler, SslError error) {
        mHandler = handler;
        mDetails = new SecurityWarningDetailsBuilder(error);
    }

    /**
     * The handler is taken and cleared before it is called, so a continue click followed by the
     * dismissal that closes the dialog gives proceed only, never proceed and then cancel.
     */
    void fireHandler(boolean proceed) {
        SslErrorHandler handler = mHandler;
        mHandler = null;
        if (handler != null) {
            if (proceed) {
                handler.proceed();
            } else {
                handler.cancel();
            }
        }
    }

    /** SslError に従うダイアログを作成し、利用準備する */
    public Dialog createDialog(final Context context) {
        return new AlertDialog(context) {{
            setIcon(android.R.drawable.ic_dialog_alert);
            setTitle(R.string.wsdrm_typical_dlgSecurityWarningTitle);

            setView(mDetails.buildMessageView(context));
            setOnDismissListener(SecurityWarningDialogStation.this);

            setButton(
                    BUTTON_CANCEL,
                    context.getString(android.R.string.cancel),
                    SecurityWarningDialogStation.this);
            setButton(
                    BUTTON_OK,
                    context.getString(R.string.wsdrm_typical_dlgSecurityWarningContinue),
                    SecurityWarningDialogStation.this);
        }};
    }

    @Override
    public void onDismiss(DialogInterface dlg) {
        // Closing the dialog cancels unless continue already used the handler.
        fireHandler(false);
    }

    @Override
    public void onClick(DialogInterface dlg, int btn) {
        // 他のどのキーを押しても、キャンセルと同等だとする
        switch (btn) {
        // Only continue acts here; for cancel, the dismissal that follows the click calls cancel
        // through onDismiss.
        case BUTTON_OK:
            fireHandler(true);
            break;
        default:
            break;
        }
    }
}
