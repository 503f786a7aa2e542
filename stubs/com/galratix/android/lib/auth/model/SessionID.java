/* Stand-in for the sign-in SDK's session id. */
package com.galratix.android.lib.auth.model;

public class SessionID {
    private final String secureId;
    private final String uniqueId;

    public SessionID(String secureId, String uniqueId) {
        this.secureId = secureId;
        this.uniqueId = uniqueId;
    }

    public String getSecureId() {
        return secureId;
    }

    public String getUniqueId() {
        return uniqueId;
    }
}
