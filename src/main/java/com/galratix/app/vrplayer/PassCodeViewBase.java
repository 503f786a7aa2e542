/*
 * Shared keypad behind the passcode views. It inflates the passcode layout, wires ten digit
 * buttons plus cancel and delete, and shows progress as four filled or empty dot images. Digits
 * build up in passcode until it reaches PASSCODE_LENGTH, and then the subclass's
 * onPassCodeInputCompletion gets the full string. To clear a rejected entry, subclasses set
 * isStartCount and call run(), which reposts itself on a Handler every 100 ms and wipes the input
 * after a few ticks.
 */
package com.galratix.app.vrplayer;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class PassCodeViewBase extends FrameLayout implements Runnable {

    /**
     * Also fixes how many dot images refreshInputArea expects; it handles lengths 0 to 4 only.
     */
    protected static final int PASSCODE_LENGTH = 4;

    /**
     * Delay in milliseconds between run() ticks.
     */
    private final long handlerTime = 100;
    /**
     * Tick count at which the pending reset fires.
     */
    private final int flagCounts = 5;

    /**
     * Digits typed so far, always between 0 and PASSCODE_LENGTH characters long.
     */
    protected String passcode;
    /**
     * Reference passcode that subclasses set and compare against; this class never reads it.
     */
    protected String currentPasscode;

    TextView title;
    TextView passCodeViewMessage;

    private Handler handler;
    private int timeCount;
    /**
     * Set by subclasses before calling run() to arm the delayed reset; run() clears it once the
     * reset fires.
     */
    protected boolean isStartCount;


    public PassCodeViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.passcode, this);

        this.passcode = "";

        title = findViewById(R.id.passcodeTextView);
        // Created on the constructing thread, so ticks run on that thread's looper.
        handler = new Handler();
        passCodeViewMessage = findViewById(R.id.passcodeViewMessage);

        // initialize on click events
        int[] buttonIds = {
                R.id.passcodeViewBtn1,
                R.id.passcodeViewBtn2,
                R.id.passcodeViewBtn3,
                R.id.passcodeViewBtn4,
                R.id.passcodeViewBtn5,
                R.id.passcodeViewBtn6,
                R.id.passcodeViewBtn7,
                R.id.passcodeViewBtn8,
                R.id.passcodeViewBtn9,
                R.id.passcodeViewBtn0,
                R.id.passcodeViewBtnCancel,
                R.id.passcodeViewBtnDelete
        };

        // The array index is the button's role: 0-9 are digits, 10 is cancel and 11 is delete. The
        // order of buttonIds must therefore match generateNumBtnClickListener.
        for(int i = 0; i < buttonIds.length; i++)
        {
            Button button = findViewById(buttonIds[i]);
            View.OnClickListener listener = generateNumBtnClickListener(i);
            button.setOnClickListener(listener);
        }
    }

    // TODO: generalize fixed numbers
    // TODO: split generate view listener
    private View.OnClickListener generateNumBtnClickListener(int num) {
        if (num < 10) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once four digits are in, further digit presses are ignored, which also
                    // covers the wait before a delayed reset clears a rejected entry.
                    if (PassCodeViewBase.this.passcode.length() < PASSCODE_LENGTH) {
                        // Button index 0..8 maps to digits 1..9, index 9 maps to 0
                        int digit = num + 1;
                        if (digit >= 10) {
                            digit = 0;
                        }

                        PassCodeViewBase.this.passcode += String.valueOf(digit);

                        refreshInputArea();

                        // Completion is reported from inside the click, after the dots already
                        // show all four filled.
                        if(PassCodeViewBase.this.passcode.length() == PASSCODE_LENGTH) {
                            onPassCodeInputCompletion(PassCodeViewBase.this.passcode);
                        }
                    }
                }
            };
        } else if (num == 10) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A pending reset would find the keypad's views already removed.
                    handler.removeCallbacks(PassCodeViewBase.this);
                    onCancelPassCodeInput();
                }
            };
        } else if (num == 11) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the last digit; a press with an empty entry does nothing.
                    if(passcode.length() > 0) {
                        passcode = passcode.substring(0, passcode.length() - 1);
                        refreshInputArea();
                    }
                }
            };
        }

        return null;
    }

    protected abstract void onPassCodeInputCompletion(String passcode);

    protected abstract void onCancelPassCodeInput();

    /**
     * An empty message is ignored and the current text stays; this class never hides the message
     * again once it is shown.
     */
    protected void setMessage(String msg) {
        if(msg.isEmpty()) {
            return;
        }
        passCodeViewMessage.setText(msg);
        passCodeViewMessage.setVisibility(VISIBLE);
    }

    /**
     * Looks up all four dot images on every call and fills the first passcode.length() of them,
     * e.g. "12" fills the first two. A length above 4 matches no case and leaves the images
     * unchanged.
     */
    protected void refreshInputArea() {
        ImageView input1 = findViewById(R.id.passcodeViewInput1);
        ImageView input2 = findViewById(R.id.passcodeViewInput2);
        ImageView input3 = findViewById(R.id.passcodeViewInput3);
        ImageView input4 = findViewById(R.id.passcodeViewInput4);

        // TODO: generalize hardcoding based on passcode length
        switch(passcode.length()) {
            case 0:
                input1.setImageResource(R.drawable.img_passparts);
                input2.setImageResource(R.drawable.img_passparts);
                input3.setImageResource(R.drawable.img_passparts);
                input4.setImageResource(R.drawable.img_passparts);
                break;
            case 1:
                input1.setImageResource(R.drawable.img_passparts_input);
                input2.setImageResource(R.drawable.img_passparts);
                input3.setImageResource(R.drawable.img_passparts);
                input4.setImageResource(R.drawable.img_passparts);
                break;
            case 2:
                input1.setImageResource(R.drawable.img_passparts_input);
                input2.setImageResource(R.drawable.img_passparts_input);
                input3.setImageResource(R.drawable.img_passparts);
                input4.setImageResource(R.drawable.img_passparts);
                break;
            case 3:
                input1.setImageResource(R.drawable.img_passparts_input);
                input2.setImageResource(R.drawable.img_passparts_input);
                input3.setImageResource(R.drawable.img_passparts_input);
                input4.setImageResource(R.drawable.img_passparts);
                break;
            case 4:
                input1.setImageResource(R.drawable.img_passparts_input);
                input2.setImageResource(R.drawable.img_passparts_input);
                input3.setImageResource(R.drawable.img_passparts_input);
                input4.setImageResource(R.drawable.img_passparts_input);
                break;
        }
    }

    /**
     * Clears the digits and the dots; the message text stays.
     */
    protected void resetPasscode() {
        this.passcode = "";
        refreshInputArea();
    }

    @Override
    public void run() {
        handler.removeCallbacks(this);
        handler.postDelayed(this, handlerTime);
        if (isStartCount) {
            if (timeCount == flagCounts) {
                resetPasscode();
                isStartCount = false;
                timeCount = 0;
                handler.removeCallbacks(this);
            }
            timeCount++;
        }
    }
}
