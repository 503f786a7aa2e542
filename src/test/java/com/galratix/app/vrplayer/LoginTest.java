/*
 * Tests sign-in through the login plugin commands and how LoginManager treats HTTP errors. Setup
 * launches the player and signs out, so each test starts signed out. The listener test wraps a
 * caller and a refresh listener. Ordinary failures reach the caller, while the expired-token
 * server error starts a token refresh whose outcome reaches the refresh listener; that refresh is
 * cancelled when no one is signed in.
 */
package com.galratix.app.vrplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galratix.android.lib.auth.api.openapi.DMMOpenAPIErrorMessage;
import com.galratix.android.lib.auth.listener.SessionEventCancelReason;
import com.galratix.android.lib.auth.listener.SessionEventListener;
import com.galratix.android.lib.auth.listener.TokenEventCancelReason;
import com.galratix.android.lib.auth.listener.TokenEventListener;
import com.galratix.android.lib.auth.model.HttpError;
import com.galratix.android.lib.auth.model.SessionID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 4: sign-in through the stand-in SDK, and the rules LoginManager applies to its errors. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final UnityHost host = new UnityHost();
    /**
     * An HTTP 401 server error carrying the expired-token message, shared by the tests below.
     */
    private static final HttpError.ServerError EXPIRED = new HttpError.ServerError("401", DMMOpenAPIErrorMessage.E210013);

    @Before
    public void launch() throws Exception {
        host.launch(CustomUnityPlayerActivity.class, null);
        host.exec("LoginPlugin.logout");
    }

    @Test
    public void loginGivesABearerTokenAndLogoutClearsIt() throws Exception {
        assertEquals(false, host.exec("LoginPlugin.isLogin"));
        assertNull(host.exec("LoginPlugin.getAccessToken"));
        host.exec("LoginPlugin.showLoginView");

        String token = (String) host.exec("LoginPlugin.getAccessToken");
        assertTrue(token.startsWith("Bearer "));
        // The only host message is the login success, carrying the same token string.
        assertEquals(List.of("AccountManager.OnLoginSuccess(" + token + ")"), Unity.messages());
        assertEquals(true, host.exec("LoginPlugin.isLogin"));
        assertTrue(((String) host.exec("LoginPlugin.getUserId")).matches("\\d+"));

        host.exec("LoginPlugin.logout");
        assertEquals(false, host.exec("LoginPlugin.isLogin"));
        assertNull(host.exec("LoginPlugin.getUserId"));
    }

    @Test
    public void onlyServerErrorsOtherThanTokenExpiryRecommendReLogin() {
        // None of these recommends signing in again: the expired-token error, a server error with
        // no message, or a plain HTTP error.
        assertFalse(LoginManager.shouldRecommendReLogin(EXPIRED));
        assertFalse(LoginManager.shouldRecommendReLogin(new HttpError.ServerError("500", null)));
        assertFalse(LoginManager.shouldRecommendReLogin(new HttpError("timeout")));

        // A server error with a message logs its name and reason, separated by two spaces;
        // otherwise the plain error text is logged.
        assertEquals("code:E210013  message:" + DMMOpenAPIErrorMessage.E210013.getReason(), LoginManager.getErrorLogMessage(EXPIRED));
        assertEquals("500", LoginManager.getErrorLogMessage(new HttpError.ServerError("500", null)));
        assertEquals("timeout", LoginManager.getErrorLogMessage(new HttpError("timeout")));
    }

    /** Records what a session listener hears. */
    private static class Session implements SessionEventListener, TokenEventListener {
        final List<String> heard = new ArrayList<>();

        @Override public void onStartSession() {}
        /**
         * Only the length of the secure id is recorded, so the check does not depend on the
         * generated value.
         */
        @Override public void onCompleteSession(SessionID sessionID) { heard.add("session " + sessionID.getSecureId().length()); }
        @Override public void onFailedSession(HttpError httpError) { heard.add("failed " + httpError.getLogMessage()); }
        @Override public void onCancelSessions(SessionEventCancelReason reason) { heard.add("cancel " + reason); }
        @Override public void onCompleteLogin(String accessToken) { heard.add("refreshed"); }
        @Override public void onStartPublishToken() {}
        @Override public void onFailedLogin(HttpError httpError) { heard.add("login failed"); }
        @Override public void onCancelLogin(TokenEventCancelReason reason) { heard.add("refresh cancelled " + reason); }
    }

    @Test
    public void tokenExpiryStartsARefreshAndOtherErrorsGoToTheCaller() throws Exception {
        Session caller = new Session();
        Session refresh = new Session();
        SessionEventListener wrapped = LoginManager.createSessionEventListener(caller, refresh);

        wrapped.onFailedSession(new HttpError("network"));
        assertEquals(List.of("failed network"), caller.heard);

        wrapped.onFailedSession(EXPIRED);
        // Signed out, the expiry cancels the refresh with NO_REFRESH_TOKEN, and the caller hears
        // nothing new.
        assertEquals(List.of("refresh cancelled NO_REFRESH_TOKEN"), refresh.heard);
        host.exec("LoginPlugin.showLoginView");
        wrapped.onFailedSession(EXPIRED);
        // After sign-in, the same error completes a refresh, and the caller still holds only the
        // network failure.
        assertEquals(List.of("refresh cancelled NO_REFRESH_TOKEN", "refreshed"), refresh.heard);
        assertEquals(List.of("failed network"), caller.heard);

        LoginManager.issueSessionId(caller);
        // Issuing a session directly completes on the caller with a 36-character secure id.
        assertEquals(List.of("failed network", "session 36"), caller.heard);
    }
}
