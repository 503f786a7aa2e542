/*
 * Stand-in for the maker's sign-in SDK. No sign-in service is reached: showing the login screen
 * signs in at once with a new random access token and user id, kept in the app's preferences.
 */
package com.galratix.android.lib.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.galratix.android.lib.auth.listener.SessionEventListener;
import com.galratix.android.lib.auth.listener.TokenEventCancelReason;
import com.galratix.android.lib.auth.listener.TokenEventListener;
import com.galratix.android.lib.auth.model.HttpError;
import com.galratix.android.lib.auth.model.SessionID;

import java.util.UUID;

public class DMMAuthSDK {
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_USER_ID = "user_id";
    private static Config sConfig;

    private final SharedPreferences preferences;

    public static void init(Config config) {
        sConfig = config;
    }

    public DMMAuthSDK(Context context) {
        if (sConfig == null) {
            throw new IllegalStateException("DMMAuthSDK.init has not been called");
        }
        preferences = context.getSharedPreferences("auth_sdk_" + sConfig.clientId, Context.MODE_PRIVATE);
    }

    public void launchLoginScreen(boolean clearSession, AuthenticationListener listener) {
        String token = UUID.randomUUID().toString();
        preferences.edit()
                .putString(KEY_ACCESS_TOKEN, token)
                .putString(KEY_USER_ID, String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits() % 100000000L)))
                .apply();
        listener.onSuccess(token);
    }

    public boolean isAuthorized() {
        return preferences.getString(KEY_ACCESS_TOKEN, null) != null;
    }

    public void logout() {
        preferences.edit().clear().apply();
    }

    public String getAccessToken() {
        return preferences.getString(KEY_ACCESS_TOKEN, null);
    }

    public String getUserId() {
        return preferences.getString(KEY_USER_ID, null);
    }

    public void issueSessionID(SessionEventListener listener) {
        listener.onStartSession();
        if (!isAuthorized()) {
            listener.onFailedSession(new HttpError("not signed in"));
            return;
        }
        listener.onCompleteSession(new SessionID(UUID.randomUUID().toString(), UUID.randomUUID().toString()));
    }

    public void refreshAccessTokenIfNeeded(TokenEventListener listener) {
        if (!isAuthorized()) {
            listener.onCancelLogin(TokenEventCancelReason.NO_REFRESH_TOKEN);
            return;
        }
        listener.onStartPublishToken();
        String token = UUID.randomUUID().toString();
        preferences.edit().putString(KEY_ACCESS_TOKEN, token).apply();
        listener.onCompleteLogin(token);
    }
}
