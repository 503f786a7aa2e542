/*
 * Shows Android AlertDialogs for Unity and reports each button press, cancel or text edit back to
 * the "DialogManager" GameObject with UnitySendMessage. All dialogs share one static alertDialog.
 * The simple and input variants do nothing while it is still showing, the progress variant always
 * opens and replaces it, and dismiss closes and clears it. Dialogs are built and shown on the UI
 * thread through runOnUiThread, so alertDialog is only written there. setProgress reaches the bar
 * through a static that the progress dialog sets and clears on dismissal, and setInputErrorMessage
 * edits the error text of whichever dialog is currently stored.
 */
package com.galratix.app.vrplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class DialogPlugin {

    // Unity側で DialogCallbackDefault, DialogCallbackCancel 等を受け取る GameObject名
    private static final String UnityGoNameDialogManager = "DialogManager";

    // 表示するアラートView（フィールドとして保持しておくことで複数表示を防ぐ）
    private static AlertDialog alertDialog;
    // プログレスバー
    static ProgressBar progressBar;

    // キャンセルボタンなし
    public static void showAlertViewSingle(final Activity activity, final String title, final String message, final String defaultButtonTitle) {
        // runOnUiThread runs the block at once when already on the UI thread and otherwise queues
        // it, so the method can return before the dialog exists.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ignored while another dialog from this class is still visible. Checked here,
                // where alertDialog is set, so that a second call made before this runs sees it.
                if (isAlertViewShowing()) return;
                // The positive button sends DialogCallbackDefault; back or an outside touch
                // cancels the dialog and sends DialogCallbackNeutral instead.
                alertDialog = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(defaultButtonTitle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UnityPlayer.UnitySendMessage(UnityGoNameDialogManager, "DialogCallbackDefault", "");
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                UnityPlayer.UnitySendMessage(UnityGoNameDialogManager, "DialogCallbackNeutral", "");
                            }
                        })
                        .create();
                alertDialog.show();
            }
        });
    }

    /**
     * Adds a negative button, so the three outcomes are Default, Cancel and, for back or an
     * outside touch, Neutral.
     */
    public static void showAlertViewDefaultCancel(final Activity activity, final String title, final String message, final String defaultButtonTitle, final String cancelButtonTitle) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAlertViewShowing()) return;
                alertDialog = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(defaultButtonTitle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UnityPlayer.UnitySendMessage(UnityGoNameDialogManager, "DialogCallbackDefault", "");
                            }
                        })
                        .setNegativeButton(cancelButtonTitle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UnityPlayer.UnitySendMessage(UnityGoNameDialogManager, "DialogCallbackCancel", "");
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                UnityPlayer.UnitySendMessage(UnityGoNameDialogManager, "DialogCallbackNeutral", "");
                            }
                        })
                        .create();
                alertDialog.show();
            }
        });
    }

    /**
     * Built like the default/cancel dialog, except that the positive button reports
     * DialogCallbackDestructive.
     */
    public static void showAlertViewDestructiveCancel(final Activity activity, final String title, final String message, final String destructiveButtonTitle, final String cancelButtonTitle) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAlertViewShowing()) return;
                alertDialog = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(destructiveButtonTitle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UnityPlayer.UnitySendMessage(UnityGoNameDialogManager, "DialogCallbackDestructive", "");
                            }
                        })
                        .setNegativeButton(cancelButtonTitle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UnityPlayer.UnitySendMessage(UnityGoNameDialogManager, "DialogCallbackCancel", "");
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                UnityPlayer.UnitySendMessage(UnityGoNameDialogManager, "DialogCallbackNeutral", "");
                            }
                        })
                        .create();
                alertDialog.show();
            }
        });
    }

    /**
     * Every edit sends the full current text as DialogCallbackOnInputChanged. OK sends the final
     * text with DialogCallbackInput, and the negative button sends DialogCallbackCancel. No cancel
     * listener is set, so closing with back or an outside touch sends nothing.
     */
    public static void showAlertViewInput(final Activity activity, final String title, final String message, final String defaultButtonTitle, final String cancelButtonTitle, final String defaultText) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAlertViewShowing()) return;

                LayoutInflater inflater = LayoutInflater.from(activity);
                // A null parent is allowed because the dialog supplies the container through
                // setView. The layout must hold folderNameEditText, and setInputErrorMessage also
                // looks for errorMessage in it.
                final View view = inflater.inflate(R.layout.custom_input_dialog, null);

                final EditText editFolderName = view.findViewById(R.id.folderNameEditText);
                // The default text is set before the watcher is attached, so it is not reported as
                // an input change.
                editFolderName.setText(defaultText);
                editFolderName.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // テキスト変更前に呼ばれる
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // テキスト変更中に呼ばれる
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // テキスト変更後に呼ばれる
                        UnityPlayer.UnitySendMessage(UnityGoNameDialogManager, "DialogCallbackOnInputChanged", s.toString());
                    }
                });

                alertDialog = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setView(view)
                        .setPositiveButton(defaultButtonTitle, (dialog, which) -> UnityPlayer.UnitySendMessage(UnityGoNameDialogManager, "DialogCallbackInput", editFolderName.getText().toString()))
                        .setNegativeButton(cancelButtonTitle, (dialog, which) -> UnityPlayer.UnitySendMessage(UnityGoNameDialogManager, "DialogCallbackCancel", ""))
                        .create();

                alertDialog.show();
            }
        });
    }

    /**
     * Skips the isAlertViewShowing check, so it always opens a dialog and overwrites the stored
     * reference. maxProgress becomes the bar's maximum; with 200, setProgress(50) fills a quarter.
     */
    public static void showAlertViewProgress(final Activity activity, final String title, final String message, final String cancelButtonTitle, final int maxProgress) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                LayoutInflater inflater = LayoutInflater.from(activity);
                final View view = inflater.inflate(R.layout.custom_progress_dialog, null);
                // Kept in a static so setProgress, called from outside this block, can reach the
                // bar.
                progressBar = view.findViewById(R.id.progressBar);
                progressBar.setMax(maxProgress);

                // The dialog is not cancelable, so back and outside touches cannot close it. Only
                // the cancel button or dismiss() can, and both end in the dismiss listener.
                alertDialog = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setNegativeButton(cancelButtonTitle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UnityPlayer.UnitySendMessage(UnityGoNameDialogManager, "DialogCallbackCancel", "");
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Clearing the bar on any dismissal turns later setProgress calls
                                // into no-ops until the next progress dialog opens.
                                progressBar = null;
                            }
                        })
                        .setView(view)
                        .setCancelable(false)
                        .create();
                alertDialog.show();
            }
        });
    }

    /**
     * Does nothing when no progress dialog is open; ProgressBar clamps values above the maximum
     * set earlier.
     */
    public static void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * Must be called while a dialog is stored in alertDialog. Dialogs without an errorMessage view
     * are skipped. Empty text hides the label with GONE so it takes no space, and any other text
     * shows it.
     */
    public static void setInputErrorMessage(final Activity activity, final String text) {
        activity.runOnUiThread(() -> {
            TextView textView = alertDialog.findViewById(R.id.errorMessage);

            if (textView == null) return;

            textView.setText(text);
            if (text.equals("")) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Clearing the reference lets the next show call pass the isAlertViewShowing check. Runs on the
     * UI thread after the show calls already posted there, so it closes the dialog they open.
     */
    public static void dismiss() {
        Runnable close = () -> {
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        };
        // On the main thread the dialog is closed before dismiss returns; from any other thread
        // the close is only queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            close.run();
        } else {
            new Handler(Looper.getMainLooper()).post(close);
        }
    }

    /**
     * Dialog buttons close the dialog without clearing alertDialog, so this isShowing check is
     * what lets the next dialog open after a button press.
     */
    private static boolean isAlertViewShowing() {
        if (alertDialog == null) {
            return false;
        } else {
            return alertDialog.isShowing();
        }
    }
}
