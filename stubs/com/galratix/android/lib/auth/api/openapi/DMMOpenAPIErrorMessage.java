/* Stand-in for the sign-in SDK's API error codes: only the one the app checks. */
package com.galratix.android.lib.auth.api.openapi;

public enum DMMOpenAPIErrorMessage {
    E210013("access token expired");

    private final String reason;

    DMMOpenAPIErrorMessage(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
