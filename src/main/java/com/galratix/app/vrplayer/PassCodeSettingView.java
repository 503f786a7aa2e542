/*
 * Keypad for turning the passcode lock on or off, with the mode chosen by isConfigured. In setting
 * mode the first four digits are kept and must be typed again to confirm. In disable mode a single
 * entry must equal currentPasscode. Each outcome, including cancel, sends a differently named
 * message to the Unity object "PassCodeManager". Success and cancel also clear the static
 * isShowing flag and remove the keypad's views.
 */
package com.galratix.app.vrplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.unity3d.player.UnityPlayer;

public class PassCodeSettingView extends PassCodeViewBase {

    private static final String MSG_PASSCODE_ONE_MORE = "確認のためもう一度入力してください";
    private static final String MSG_PASSCODE_CHECK_FAIL = "パスコードが異なります";

    private static final String TITLE_SETTING = "パスコードの設定";
    private static final String TITLE_UNLOCK = "パスコードロック解除";
    /**
     * Read by PassCodePlugin through getIsShowing; set whenever an instance is built.
     */
    private static boolean isShowing = false;

    final String UnityGoNamePassCodeManager = "PassCodeManager";

    /**
     * true when setting a new passcode, false when disabling the existing one.
     */
    private boolean isConfigured;
    /**
     * Number of entries accepted so far in setting mode; 0 means the next entry is the first.
     */
    private int inputCount = 0;
    private String lastPasscode;

    public PassCodeSettingView(Context context, boolean isConfigured, String currentPasscode) {
        this(context, null, 0, isConfigured, currentPasscode);
    }

    public PassCodeSettingView(Context context, AttributeSet attrs, int defStyleAttr, boolean isConfigured, String currentPasscode) {
        super(context, attrs, defStyleAttr);

        this.isConfigured = isConfigured;
        this.currentPasscode = currentPasscode;
        if (isConfigured) {
            this.title.setText(TITLE_SETTING);
        } else {
            this.title.setText(TITLE_UNLOCK);
        }

        isShowing = true;
    }

    @Override
    protected void onPassCodeInputCompletion(String passcode) {
        if (isConfigured) {
            setPasscode(passcode);
        } else {
            unsetPasscode(passcode);
        }
    }

    /**
     * The parameter is the newly typed passcode and shadows the field of the same name. inputCount
     * is never reset after a mismatch, so a retry is checked against the first entry again: typing
     * 1234, then 1235 (rejected), then 1234 completes with "1234".
     */
    private void setPasscode(String currentPasscode) {
        if (inputCount == 0) {
            lastPasscode = currentPasscode;
            setMessage(MSG_PASSCODE_ONE_MORE);
            inputCount++;
            // Starts the base class's delayed reset, so the keypad clears before the confirming
            // entry.
            isStartCount = true;
            run();
        } else {
            // Check if lastPasscode and currentPasscode matches
            if(currentPasscode.equals(lastPasscode)) {
                // passcode lock setting completed
                UnityPlayer.UnitySendMessage(UnityGoNamePassCodeManager, "setPassCodeLockCompleteCallback", currentPasscode);
                isShowing = false;
                this.removeAllViews();
            } else {
                // failed to set passcode lock, notify error and try again
                setMessage(MSG_PASSCODE_CHECK_FAIL);
                isStartCount = true;
                run();
            }
        }
    }

    private void unsetPasscode(String passcode) {
        // currentPasscode must be set in disable mode, or this comparison throws.
        if(currentPasscode.equals(passcode)) {
            // passcode lock disabling completed
            UnityPlayer.UnitySendMessage(UnityGoNamePassCodeManager, "disablePassCodeLockCompleteCallback", "");
            isShowing = false;
            this.removeAllViews();
        } else {
            // failed to disable passcode lock, notify error and try again
            setMessage(MSG_PASSCODE_CHECK_FAIL);
            isStartCount = true;
            run();
        }
    }

    @Override
    protected void onCancelPassCodeInput() {
        // The Unity message names which flow was abandoned.
        if (isConfigured) {
            // passcode lock canceled
            UnityPlayer.UnitySendMessage(UnityGoNamePassCodeManager, "setPassCodeLockCancelCallback", "");
        } else {
            // passcode lock disable canceled
            UnityPlayer.UnitySendMessage(UnityGoNamePassCodeManager, "disablePassCodeLockCancelCallback", "");
        }

        isShowing = false;
        this.removeAllViews();
    }

    public static boolean getIsShowing() {
        return isShowing;
    }
}
