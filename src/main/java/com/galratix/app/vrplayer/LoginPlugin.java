/*
 * Static entry points that each forward to the same-named LoginManager method, which uses the SDK
 * instance set up by LoginManager.init.
 */
package com.galratix.app.vrplayer;

import android.content.Context;

public class LoginPlugin {

    public static void showLoginView(final Context context) {
        LoginManager.showLoginView();

    }

    public static void logout(final Context context) {
        LoginManager.logout();
    }

    public static String getAccessToken(final Context context) {
        return LoginManager.getAccessToken();
    }

    public static String getUserId(final Context context) {
        return LoginManager.getUserId();
    }

    public static boolean isLogin(final Context context) {
        return LoginManager.isLogin();
    }
}
