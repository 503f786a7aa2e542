/* Stand-in for the sign-in SDK's error model: a message, and a server error with its API error. */
package com.galratix.android.lib.auth.model;

import com.galratix.android.lib.auth.api.openapi.DMMOpenAPIErrorMessage;

public class HttpError {
    private final String logMessage;

    public HttpError(String logMessage) {
        this.logMessage = logMessage;
    }

    public String getLogMessage() {
        return logMessage;
    }

    public static class ServerError extends HttpError {
        private final DMMOpenAPIErrorMessage apiError;

        public ServerError(String logMessage, DMMOpenAPIErrorMessage apiError) {
            super(logMessage);
            this.apiError = apiError;
        }

        public DMMOpenAPIErrorMessage getApiError() {
            return apiError;
        }
    }
}
