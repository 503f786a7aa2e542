/*
 * Shows the rights issuer's web page in a WebView, turns a download of the rights MIME type into a
 * background rights acquisition, and then finishes with a result code. onCreate reads the start
 * parameters from the launching Intent and loads the issuer URL into a hidden WebView.
 * onPostCreate shows a progress dialog; the WebView client swaps it for a page-loading dialog and
 * removes that dialog when the page finishes. A completed acquisition sets ACQUIRED or REJECTED,
 * while backing out of the first page or cancelling the page dialog sets ESCAPING. The destroyed
 * flag stops late callbacks from touching dialogs after onDestroy.
 */
package jp.co.ixnerex.drm.android.browser;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.ixnerex.drm.android.AcquireRightsAsyncTask;
import jp.co.ixnerex.drm.android.AcquireRightsTask;
import jp.co.ixnerex.drm.android.AcquireRightsTask.Entry;
import jp.co.ixnerex.drm.android.pub.WsdAcquireRightsInteraction;
import jp.co.ixnerex.drm.android.pub.WsdAcquireRightsInteraction.ResultCode;
import jp.co.ixnerex.toolbox.util.TbLog;
import jp.co.ixnerex.toolbox.webkit.TbWebView;
import jp.co.ixnerex.toolbox.webkit.ZoomWebView;

public class AcquireRightsActivity extends Activity {

    /**
     * Dialog ids for showDialog and removeDialog; getProgressDialogMessage maps each id to a
     * string resource name.
     */
    protected static final int IDP_ACQUIRING_RIGHTS = 4321201;
    protected static final int IDP_ACQUIRING_WEB_PAGE = 4321202;

    private WebView webView;
    private AcquireRightsAsyncTask asyncTask;
    private WsdAcquireRightsInteraction.StartParam startParam;
    private Handler handler;
    private final String stateKey = "webViewState";
    /**
     * Set first in onDestroy and checked by posted runnables and web callbacks, which can run
     * after the Activity has been torn down.
     */
    boolean destroyed = false;

    final TbLog log = TbLog.from(this);

    /**
     * Looks up the message by resource name at runtime, so the hosting app supplies the text; an
     * unknown id or a missing string gives an empty message.
     */
    protected String getProgressDialogMessage(int id) {
        String key = null;
        switch (id) {
        case IDP_ACQUIRING_RIGHTS:
            key = "wsdrm_browser_acquiring_rights";
            break;
        case IDP_ACQUIRING_WEB_PAGE:
            key = "wsdrm_browser_acquiring_web_page";
            break;
        }

        if (key != null) {
            int res = getResources().getIdentifier(
                    key, "string", getPackageName());
            if (0 != res) {
                return getString(res);
            }
        }
        return "";
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history, and only at the first page does it leave with
        // ESCAPING.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(ResultCode.ESCAPING.toInt());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();
        startParam = WsdAcquireRightsInteraction.StartParam.from(getIntent());
        webView = setupWebView();
        setContentView(webView);

        // The issuer URL goes through AcquireRightsTask.translateRightsIssuer before it is loaded.
        webView.loadUrl(AcquireRightsTask.translateRightsIssuer(startParam.rightsIssuer));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case IDP_ACQUIRING_RIGHTS: {
            ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage(getProgressDialogMessage(id));
            return pd;
        }
        case IDP_ACQUIRING_WEB_PAGE: {
            ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage(getProgressDialogMessage(id));
            // Only the page-loading dialog exits the Activity when cancelled; the rights dialog
            // has no cancel listener.
            pd.setOnCancelListener(new OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    setResult(ResultCode.ESCAPING.toInt());
                    finish();
                }
            });
            return pd;
        }}
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        if (null != asyncTask) {
            // Clearing asyncTask means a later onPostExecute from that task sees this != asyncTask
            // and drops its result.
            asyncTask.cancel(false);
            asyncTask = null;
        }
        ZoomWebView.onDestroyActivity(webView);
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (destroyed){ // Activity戻るなどで直ちに破棄された場合はreturn
            return;
        }
        // Posting defers the dialog until after the current message; destroyed is checked again
        // because the Activity may be destroyed in between.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                if (destroyed){
                    return;
                }
                log.d("showDialog id=" + IDP_ACQUIRING_RIGHTS);
                showDialog(IDP_ACQUIRING_RIGHTS);
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Uses the same key as onSaveInstanceState so the WebView state survives recreation.
        TbWebView.restoreInstanceState(webView, state, stateKey);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        TbWebView.saveInstanceState(webView, outState, stateKey);
        super.onSaveInstanceState(outState);
    }

    protected WebView setupWebView() {
        // Returned hidden, with JavaScript on and a user agent extended by
        // AcquireRightsTask.appendUserAgent; onPageFinished makes it visible, so only the progress
        // dialog shows until the first page loads.
        WebView webView = new ZoomWebView(this);
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(AcquireRightsTask.appendUserAgent(this, settings.getUserAgentString()));
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new InnerWebViewClient());
        webView.setDownloadListener(new InnerDownloadListener());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVisibility(View.GONE);
        return webView;
    }

    public class InnerDownloadListener implements DownloadListener {

        protected InnerDownloadListener() {
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            log.v();
            if (destroyed) {
                log.v();
                return;
            }
            if (AcquireRightsTask.isMimetypeWsdrmRights(mimetype)) {
                // Each rights download replaces asyncTask; an earlier task that is still running
                // then fails the this == asyncTask test in its onPostExecute and its result is
                // dropped.
                asyncTask = new AcquireRightsAsyncTask(getApplicationContext()) {
                    @Override
                    protected final void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        log.d("onPostExecute: result=" + result + ", "
                                + (this == asyncTask ? "finish Activity" : "ignore result"));
                        if (this != asyncTask) {
                            return;
                        }
                        // Removing the dialog is posted and skipped once destroyed; the result is
                        // set and finish is called either way.
                        if (!destroyed) {
                            handler.post(new Runnable() {
                                public final void run() {
                                	log.d("removeDialog id=" + IDP_ACQUIRING_RIGHTS);
                                    removeDialog(IDP_ACQUIRING_RIGHTS);
                                }
                            });
                        }
                        // A null or false result counts as REJECTED.
                        ResultCode code = (result != null && result.booleanValue() ? ResultCode.ACQUIRED : ResultCode.REJECTED);
                        setResult(code.toInt());
                        finish();
                    }
                };
                log.v();
                // Pairs the content URI from the start parameters with the download URL.
                asyncTask.execute(new Entry(startParam.contentUri, url));
            } else {
                // Any other MIME type only clears the rights dialog, and the Activity stays on the
                // page.
                if (!destroyed) {
                    handler.post(new Runnable() {
                        public final void run() {
                        	log.d("removeDialog id=" + IDP_ACQUIRING_RIGHTS);
                            removeDialog(IDP_ACQUIRING_RIGHTS);
                        }
                    });
                }
            }
        }
    }

    public class InnerWebViewClient extends WebViewClient {
        protected InnerWebViewClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            log.v();
            // Shows the WebView the first time a page finishes loading.
            webView.setVisibility(View.VISIBLE);
            webView.requestFocus();
            if (!destroyed) {
                removeDialog(IDP_ACQUIRING_WEB_PAGE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            log.v();
            if (!destroyed) {
                // Each page load replaces the initial rights dialog with the page-loading dialog.
                removeDialog(IDP_ACQUIRING_RIGHTS);
                showDialog(IDP_ACQUIRING_WEB_PAGE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Load errors are only logged; no result is set and the Activity stays open.
            super.onReceivedError(view, errorCode, description, failingUrl);
            log.v();
        }
    }
}
