/* Stand-in for the sign-in SDK's reasons a login or token refresh is cancelled. */
package com.galratix.android.lib.auth.listener;

public enum TokenEventCancelReason {
    NO_REFRESH_TOKEN,
    FAIL_LOAD_PREFERENCE,
    NO_ACCESS_TOKEN,
    TOKEN_IS_IN_PERIOD,
    NETWORK_INTERRUPT,
    UNKNOWN_HOST,
    NO_AUTH_CODE,
    NO_REDIRECT_PATH,
    NO_REDIRECT_URI,
    USER_OPERATION
}
