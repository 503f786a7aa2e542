/*
 * Stand-in for the sign-in SDK's settings (the maker's sign-in service cannot be had here).
 * It only keeps what LoginManager reads from dmmconfig.properties.
 */
package com.galratix.android.lib.auth;

import java.util.List;

public class Config {
    final String clientId;
    final String packageName;

    public Config(String clientId, String clientSecret, String redirectUri, String secretKey,
                  String packageName, String resumeLoginClassName, int connectionTimeoutMills,
                  int readTimeoutMills, boolean isIgnoreSSL, boolean extendTokenAutomatically,
                  List<String> scopes, boolean sessionSharing) {
        this.clientId = clientId;
        this.packageName = packageName;
    }
}
