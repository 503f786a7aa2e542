/*
 * Full-screen keypad that blocks the app until the stored passcode is typed. The base class
 * collects four digits and calls onPassCodeInputCompletion. A match notifies the Unity object
 * "PassCodeManager" and removes the keypad's views. A mismatch shows an error and starts the base
 * class's delayed reset. The static isShowing flag is what PassCodePlugin reads to avoid opening a
 * second lock view.
 */
package com.galratix.app.vrplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.unity3d.player.UnityPlayer;

public class PassCodeLockView extends PassCodeViewBase {

    private static final String MSG_PASSCODE_MISMATCH = "パスコードが異なります";
    /**
     * Shared by all instances: set by every constructor call and cleared only by a correct entry.
     */
    private static boolean isShowing = false;
    private static final String TITLE = "パスコードロック解除";
    final String UnityGoNamePassCodeManager = "PassCodeManager";


    public PassCodeLockView(Context context, String currentPasscode) {
        this(context, null, 0, currentPasscode);
    }

    public PassCodeLockView(Context context, AttributeSet attrs, int defStyleAttr, String currentPasscode) {
        super(context, attrs, defStyleAttr);

        this.title.setText(TITLE);
        this.currentPasscode = currentPasscode;

        // Unlock should not have cancel button
        Button button = findViewById(R.id.passcodeViewBtnCancel);
        button.setVisibility(View.INVISIBLE);
        isShowing = true;

        // Back sends the whole task to the background instead of dismissing the lock, so the back
        // key cannot skip it.
        setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                UnityPlayer.currentActivity.moveTaskToBack(true);
                return true;
            }
            return false;
        });

        setFocusableInTouchMode(true); // Should be focusable in touch mode to request focus
        requestFocus(); // Enable KeyListener if focused
    }

    @Override
    public void onPassCodeInputCompletion(String passcode) {
        // currentPasscode must be non-null here, or this comparison throws.
        if(currentPasscode.equals(passcode)) {
            UnityPlayer.UnitySendMessage(UnityGoNamePassCodeManager, "unlockPassCodeCallback", "");
            isShowing = false;
            // Giving up focus stops the back-key listener, which only fires while this view is
            // focused.
            setFocusableInTouchMode(false);
            clearFocus();
            this.removeAllViews();
        } else {
            setMessage(MSG_PASSCODE_MISMATCH);
            // The four wrong digits stay on screen until run() clears them about half a second
            // later.
            isStartCount = true;
            run();
        }
    }

    @Override
    public void onCancelPassCodeInput() {
    }

    public static boolean getIsShowing()
    {
        return isShowing;
    }
}
