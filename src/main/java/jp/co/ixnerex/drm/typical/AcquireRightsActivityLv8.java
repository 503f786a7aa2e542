/*
 * Replaces the web view's client after the superclass sets the view up, so SSL errors during
 * rights acquisition open a dialog built from the error and its handler.
 */
package jp.co.ixnerex.drm.typical;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import jp.co.ixnerex.drm.android.browser.AcquireRightsActivity;

public class AcquireRightsActivityLv8 extends AcquireRightsActivity {

    @Override
    protected WebView setupWebView() {
        WebView webView = super.setupWebView();
        webView.setWebViewClient(new MyWebViewClient());
        return webView;
    }

    @Override
    protected String getProgressDialogMessage(int theTitleId) {
        return super.getProgressDialogMessage(theTitleId);
    }

    private class MyWebViewClient extends InnerWebViewClient {
        @Override
        public void onReceivedSslError(WebView theWebView, SslErrorHandler theHandler, SslError theError) {
            // The handler is not answered here; proceeding or cancelling is left to the dialog
            // that receives it.
            android.app.Dialog dialog = new SecurityWarningDialogStation(theHandler, theError).createDialog(theWebView.getContext());
            dialog.show();
        }
    }
}
