/* Stand-in for the sign-in SDK's login result listener. */
package com.galratix.android.lib.auth;

import com.galratix.android.lib.auth.listener.TokenEventCancelReason;
import com.galratix.android.lib.auth.model.HttpError;

public interface AuthenticationListener {
    void onSuccess(String accessToken);

    void onFailure(HttpError httpError);

    void onCancel(TokenEventCancelReason reason);
}
