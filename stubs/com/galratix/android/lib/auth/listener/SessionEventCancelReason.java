/* Stand-in for the sign-in SDK's reasons a session request is cancelled. */
package com.galratix.android.lib.auth.listener;

public enum SessionEventCancelReason {
    NETWORK_INTERRUPT
}
