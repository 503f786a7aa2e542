/*
 * Static entry points that open the passcode views through CustomUnityPlayerActivity, choosing
 * lock, set or disable mode.
 */
package com.galratix.app.vrplayer;

public class PassCodePlugin {
    /**
     * Public flag set from outside; while it is true, lock requests are ignored.
     */
    public static boolean IsAuthenticating = false;
    private static boolean sIsShowingPassCodeView = false;

    public static void showPassCodeLockView(String currentPasscode) {
        // Skips the request when either view's showing flag is set, so a lock view never opens
        // over another keypad.
        if (isShowingPassCodeLockView() || isShowingPassCodeSettingView()) {
            return;
        } else if (IsAuthenticating)
        {
            return;
        }

        CustomUnityPlayerActivity.showPassCodeLockView(currentPasscode);
    }

    public static void showSetPassCodeView() {
        // true selects the two-entry setting flow in PassCodeSettingView; false selects the
        // disable flow, which checks against currentPasscode.
        final boolean isConfigured = true;

        CustomUnityPlayerActivity.showPassCodeSettingView(isConfigured);
    }

    public static void showLockDisableConfirmView(String currentPasscode) {
        final boolean isConfigured = false;

        CustomUnityPlayerActivity.showPassCodeSettingView(isConfigured, currentPasscode);
    }

    public static boolean isShowingPassCodeLockView() {
        return PassCodeLockView.getIsShowing();
    }

    public static boolean isShowingPassCodeSettingView() {
        return PassCodeSettingView.getIsShowing();
    }
}
