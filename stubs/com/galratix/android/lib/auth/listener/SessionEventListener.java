/* Stand-in for the sign-in SDK's session id listener. */
package com.galratix.android.lib.auth.listener;

import com.galratix.android.lib.auth.model.HttpError;
import com.galratix.android.lib.auth.model.SessionID;

public interface SessionEventListener {
    void onStartSession();

    void onCompleteSession(SessionID sessionID);

    void onFailedSession(HttpError httpError);

    void onCancelSessions(SessionEventCancelReason reason);
}
