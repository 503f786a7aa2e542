/*
 * Drives the passcode screens through a UnityHost on CustomUnityPlayerActivity, and checks the
 * on-screen message and the lines Unity.messages returns. Codes are typed only through the enter
 * helper, which clicks digit buttons, and never set directly. The launch method runs before each
 * test, so every test begins on a newly launched activity. The tests wait 700 ms after a mismatch
 * before they type the next attempt.
 */
package com.galratix.app.vrplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 3: setting, unlocking and disabling the passcode lock. */
@RunWith(RobolectricTestRunner.class)
public class PassCodeTest {
    private final UnityHost host = new UnityHost();

    @Before
    public void launch() {
        host.launch(CustomUnityPlayerActivity.class, null);
    }

    /**
     * Clicks one button per character, named passcodeViewBtn plus that character. For example,
     * "259" clicks passcodeViewBtn2, then passcodeViewBtn5, then passcodeViewBtn9.
     */
    private void enter(String digits) throws Exception {
        for (char digit : digits.toCharArray()) {
            host.exec("click passcodeViewBtn" + digit);
        }
    }

    /**
     * Reads the passcodeViewMessage text as it stands after the latest click. The cast assumes
     * that view is a TextView.
     */
    private String message() {
        return ((TextView) host.view("passcodeViewMessage")).getText().toString();
    }

    @Test
    public void codeIsSetAfterTwoMatchingEntriesAndAMismatchIsRetried() throws Exception {
        host.exec("PassCodePlugin.showSetPassCodeView");
        assertTrue(PassCodePlugin.isShowingPassCodeSettingView());
        enter("1234");
        assertEquals("確認のためもう一度入力してください", message());
        host.waitFor(700);
        // The entry 1235 differs from the first entry, 1234, so the mismatch text appears. Only
        // the third entry, which matches the first, completes the setting.
        enter("1235");
        assertEquals("パスコードが異なります", message());
        host.waitFor(700);
        enter("1234");

        // Exactly one line reaches Unity, with the code as its argument, so neither the first
        // entry nor the mismatch sent anything.
        assertEquals(List.of("PassCodeManager.setPassCodeLockCompleteCallback(1234)"), Unity.messages());
        assertFalse(PassCodePlugin.isShowingPassCodeSettingView());
    }

    @Test
    public void lockUnlocksOnlyOnTheRightCodeAndDeleteRemovesADigit() throws Exception {
        // The lock is shown twice, yet the Unity player must still hold a single child. The lock
        // screen must also hide its cancel button.
        host.exec("PassCodePlugin.showPassCodeLockView 2580");
        host.exec("PassCodePlugin.showPassCodeLockView 2580");
        assertEquals(1, CustomUnityPlayerActivity.getUnityPlayer().getChildCount());
        assertEquals(View.INVISIBLE, host.view("passcodeViewBtnCancel").getVisibility());
        enter("2581");
        assertEquals("パスコードが異なります", message());
        assertTrue(Unity.messages().isEmpty());
        host.waitFor(700);
        // Typing 2, 5, 9, then delete, then 8 and 0 leaves 2580, which is the code passed to
        // showPassCodeLockView.
        enter("259");
        host.exec("click passcodeViewBtnDelete");
        enter("80");

        // The earlier wrong entry 2581 sent nothing (checked above), so this unlock line is the
        // only message.
        assertEquals(List.of("PassCodeManager.unlockPassCodeCallback()"), Unity.messages());
        assertFalse(PassCodePlugin.isShowingPassCodeLockView());
    }

    @Test
    public void disablingChecksTheCurrentCodeAndCancelIsReported() throws Exception {
        host.exec("PassCodePlugin.showLockDisableConfirmView 1111");
        enter("2222");
        assertEquals("パスコードが異なります", message());
        host.waitFor(700);
        enter("1111");
        // After the disable completes, the set view is opened and cancelled after four digits.
        // That order must give the disable callback followed by the cancel callback, and no
        // set-complete line.
        host.exec("PassCodePlugin.showSetPassCodeView");
        enter("1234");
        host.exec("click passcodeViewBtnCancel");
        host.waitFor(700);

        assertEquals(List.of("PassCodeManager.disablePassCodeLockCompleteCallback()",
                "PassCodeManager.setPassCodeLockCancelCallback()"), Unity.messages());
    }

    @Test
    public void noLockViewWhileAuthenticating() throws Exception {
        // IsAuthenticating is static, so the finally block resets it; otherwise later tests in the
        // same JVM would start with the flag still set.
        PassCodePlugin.IsAuthenticating = true;
        try {
            host.exec("PassCodePlugin.showPassCodeLockView 1234");
            assertEquals(0, CustomUnityPlayerActivity.getUnityPlayer().getChildCount());
        } finally {
            PassCodePlugin.IsAuthenticating = false;
        }
    }
}
