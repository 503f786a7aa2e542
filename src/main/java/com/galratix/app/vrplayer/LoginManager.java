/*
 * Wraps one statically held DMMAuthSDK and reports login results to the Unity GameObject
 * "AccountManager" through UnitySendMessage. init must run first: it builds the SDK configuration
 * from the asset dmmconfig.properties, and every other method uses mDmmAuthSdk without a null
 * check. issueSessionId requests a session ID. If the server reports an expired token (E210013),
 * it refreshes the token and then issues the session again. The expiry error is kept in shared
 * state so it can be reported if the refresh does not succeed.
 */
package com.galratix.app.vrplayer;

import android.content.Context;
import android.webkit.CookieManager;

import com.galratix.android.lib.auth.AuthenticationListener;
import com.galratix.android.lib.auth.Config;
import com.galratix.android.lib.auth.DMMAuthSDK;
import com.galratix.android.lib.auth.api.openapi.DMMOpenAPIErrorMessage;
import com.galratix.android.lib.auth.listener.SessionEventCancelReason;
import com.galratix.android.lib.auth.listener.SessionEventListener;
import com.galratix.android.lib.auth.listener.TokenEventCancelReason;
import com.galratix.android.lib.auth.listener.TokenEventListener;
import com.galratix.android.lib.auth.model.HttpError;
import com.galratix.android.lib.auth.model.SessionID;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

public class LoginManager {

    /**
     * Assigned only when init succeeds; otherwise it stays null.
     */
    private static DMMAuthSDK mDmmAuthSdk;
    /**
     * The most recent expired-token server error. It is set by refreshTokenIfNeeded and read by
     * issueSessionId's token listener when the refresh fails or is cancelled.
     */
    private static HttpError.ServerError mTokenExpiredError;

    public static void init(Context context) {
        InputStream input = null;
        try {
            Properties properties = new Properties();
            // A missing or non-numeric timeout property makes Integer.parseInt throw
            // NumberFormatException, which neither catch below handles.
            input = context.getAssets().open("dmmconfig.properties");
            properties.load(input);

            Config config = new Config(
                    properties.getProperty("clientId"),
                    properties.getProperty("clientSecret"),
                    properties.getProperty("redirectUri"),
                    properties.getProperty("secretKey"),
                    context.getPackageName(),
                    context.getPackageName() + "." + properties.getProperty("resumeLoginClassName"),
                    Integer.parseInt(properties.getProperty("connectionTimeoutMills")),
                    Integer.parseInt(properties.getProperty("readTimeoutMills")),
                    Boolean.parseBoolean(properties.getProperty("isIgnoreSSL")),
                    Boolean.parseBoolean(properties.getProperty("extendTokenAutomatically")),
                    new ArrayList<String>(),
                    Boolean.parseBoolean(properties.getProperty("sessionSharing")));

            // The static configuration is applied before the instance is built from the context.
            DMMAuthSDK.init(config);
            mDmmAuthSdk = new DMMAuthSDK(context);

        } catch (IllegalStateException e) {
            // After a recorded failure mDmmAuthSdk remains null.
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            if (input != null)
                try {
                    input.close();
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
        }
    }

    /**
     * Name of the Unity GameObject that receives every login message sent from this class.
     */
    private static final String UnityGoNameAccountManager = "AccountManager";

    /**
     * Logs out and clears all WebView cookies before opening the login screen, so no earlier
     * session is picked up.
     */
    public static void showLoginView() {
        logout();
        CookieManager.getInstance().removeAllCookies(null);
        AuthenticationListener authenticationListener = new AuthenticationListener() {
            @Override
            public void onSuccess(String s) {
                // DMMログイン成功時のクライアントへの通知
                UnityPlayer.UnitySendMessage(UnityGoNameAccountManager,"OnLoginSuccess",getAccessToken());
            }

            @Override
            public void onFailure(HttpError httpError) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("onFailure in LoginManager.showLoginView:" + httpError.getLogMessage()));
                // DMMログイン失敗時のクライアントへの通知
                UnityPlayer.UnitySendMessage(UnityGoNameAccountManager,"OnLoginFailed",getErrorLogMessage(httpError));
            }

            @Override
            public void onCancel(TokenEventCancelReason tokenEventCancelReason) {
                // DMMログインに失敗した際の処理
                // tokenEventCancelReasonには、失敗の詳細が入っています。
                switch (tokenEventCancelReason) {
                    case NO_REFRESH_TOKEN:
                    case FAIL_LOAD_PREFERENCE:
                        // リフレッシュトークン、もしくはトークンの読み込みに失敗した場合はログアウトする
                        logout();
                    case NO_ACCESS_TOKEN:
                    case TOKEN_IS_IN_PERIOD:
                    case NETWORK_INTERRUPT:
                    case UNKNOWN_HOST:
                    case NO_AUTH_CODE:
                    case NO_REDIRECT_PATH:
                    case NO_REDIRECT_URI:
                        // 例外を通知
                        FirebaseCrashlytics.getInstance().recordException(new Exception("onCanceled in LoginManager.showLoginView  Reason :" + tokenEventCancelReason.name()));
                        // LOGIN Failed message to clients
                        UnityPlayer.UnitySendMessage(UnityGoNameAccountManager,"OnLoginFailed",tokenEventCancelReason.name());
                        break;
                    // User cancellation is not recorded to Crashlytics and sends an empty message.
                    case USER_OPERATION:
                        // CancelをClientに通知
                        UnityPlayer.UnitySendMessage(UnityGoNameAccountManager,"OnLoginCancel","");
                        break;
                }
            }

        };
        mDmmAuthSdk.launchLoginScreen(true, authenticationListener);
    }

    public static void logout() {
        if (mDmmAuthSdk.isAuthorized()) {
            mDmmAuthSdk.logout();
        }
    }

    // 認証が行われていない場合はnullを返す
    public static String getAccessToken() {
        if (!mDmmAuthSdk.isAuthorized()) {
            return null;
        }
        // For example, an SDK token "abc" is returned as "Bearer abc".
        return String.format("Bearer %s", mDmmAuthSdk.getAccessToken());
    }

    // 認証が行われていない場合はnullを返す
    public static String getUserId() {
        if (!mDmmAuthSdk.isAuthorized()) {
            return null;
        }
        return mDmmAuthSdk.getUserId();
    }

    // 認証済みの場合trueを返す
    public static boolean isLogin() {
        return mDmmAuthSdk.isAuthorized();
    }

    /**
     * The first attempt uses the wrapping listener, so an E210013 failure starts a refresh instead
     * of reaching sListener. After the refresh completes, the session is issued again with
     * sListener directly, so a second expiry is passed through rather than refreshed again.
     */
    public static void issueSessionId(SessionEventListener sListener) {
        TokenEventListener tListener = new TokenEventListener() {
            @Override
            public void onCompleteLogin(String accessToken) {
                // LOGIN Success message to clients
                UnityPlayer.UnitySendMessage(UnityGoNameAccountManager,"OnLoginSuccess", getAccessToken());
                // Uses the caller's listener without the refresh wrapper.
                mDmmAuthSdk.issueSessionID(sListener);
            }

            @Override
            public void onStartPublishToken() {
            }

            @Override
            public void onFailedLogin(HttpError httpError) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("onFailedLogin in LoginManager.issueSessionId : " + httpError.getLogMessage()));
                // Reports the stored expiry error rather than httpError, so the caller sees why
                // the session failed in the first place.
                sListener.onFailedSession(mTokenExpiredError);
            }

            @Override
            public void onCancelLogin(TokenEventCancelReason tokenEventCancelReason) {
                //何らかの理由でcancel
                FirebaseCrashlytics.getInstance().recordException(new Exception("onCancelLogin in LoginManager.issueSessionId : " + tokenEventCancelReason.name()));
                sListener.onFailedSession(mTokenExpiredError);
            }
        };

        mDmmAuthSdk.issueSessionID(createSessionEventListener(sListener, tListener));
    }

    /**
     * Forwards every event to sListener unchanged, except a failure that refreshTokenIfNeeded
     * handles; sListener never sees that failure.
     */
    public static SessionEventListener createSessionEventListener(
            final SessionEventListener sListener,
            final TokenEventListener tListener) {
        SessionEventListener sessionListener = new SessionEventListener() {

            @Override
            public void onStartSession() {
                sListener.onStartSession();
            }

            @Override
            public void onCompleteSession(SessionID sessionID) {
                sListener.onCompleteSession(sessionID);

            }

            @Override
            public void onFailedSession(HttpError httpError) {
                if (refreshTokenIfNeeded(tListener, httpError)) {
                    return;
                }
                sListener.onFailedSession(httpError);
            }

            @Override
            public void onCancelSessions(SessionEventCancelReason sessionEventCancelReason) {
                //何らかの理由でcancel
                sListener.onCancelSessions(sessionEventCancelReason);
            }
        };
        return sessionListener;
    }

    /**
     * アクセストークンの有効期限切れの場合はトークンの更新を開始してtrueを返します
     */
    public static boolean refreshTokenIfNeeded(TokenEventListener l, HttpError e) {
        // Only a ServerError whose API error name equals E210013 counts as token expiry. The error
        // is stored before the refresh starts so that tListener can report it later.
        if (e instanceof HttpError.ServerError) {
            HttpError.ServerError err = (HttpError.ServerError) e;
            DMMOpenAPIErrorMessage apiError = err.getApiError();
            if (apiError != null && apiError.name().equals(DMMOpenAPIErrorMessage.E210013.name())) {
                mTokenExpiredError = (HttpError.ServerError) e;
                mDmmAuthSdk.refreshAccessTokenIfNeeded(l);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only for a ServerError with a non-null API error other than E210013. Non-server
     * errors, server errors without an API error, and token expiry all return false.
     */
    public static boolean shouldRecommendReLogin(HttpError e) {
        if (e instanceof HttpError.ServerError) {
            HttpError.ServerError err = (HttpError.ServerError) e;
            DMMOpenAPIErrorMessage apiError = err.getApiError();
            if (apiError != null) {
                // E210013はトークンが有効期限きれた場合のエラー、かつ強制ログアウトが必要ないのでfalseを返す
                return !apiError.name().equals(DMMOpenAPIErrorMessage.E210013.name());
            }
        }
        return false;
    }

    public static String getErrorLogMessage(HttpError e){
        String errorMessage;
        if (e instanceof HttpError.ServerError) {
            HttpError.ServerError httpError = (HttpError.ServerError) e;
            DMMOpenAPIErrorMessage apiError = httpError.getApiError();
            if(apiError != null) {
                // For example, API error E210013 with reason "r" gives "code:E210013  message:r",
                // with two spaces before "message".
                errorMessage = "code:" + apiError.name() + "  message:" + apiError.getReason();
            }else{
                errorMessage = e.getLogMessage();
            }
        } else {
            errorMessage = e.getLogMessage();
        }
        return errorMessage;
    }

}
