/* Stand-in for the sign-in SDK's token refresh listener. */
package com.galratix.android.lib.auth.listener;

import com.galratix.android.lib.auth.model.HttpError;

public interface TokenEventListener {
    void onCompleteLogin(String accessToken);

    void onStartPublishToken();

    void onFailedLogin(HttpError httpError);

    void onCancelLogin(TokenEventCancelReason reason);
}
