/*
 * Plays one downloaded file through the DRM video facade; the file's URI comes from the fragment
 * arguments. The file is opened on resume and closed on pause and when the view is destroyed, and
 * facade state rides along with the fragment's saved state. When rights are needed, the sink
 * clears the cookies, sets the secure ID and unique ID cookies on both shop sites, and starts the
 * rights activity. That activity's result comes back through onActivityResult to the facade.
 * Outcomes reach Unity's DownloadManager as either a load-complete message carrying the URI or
 * error "2". PassCodePlugin.IsAuthenticating is raised while rights are being acquired.
 */
package com.galratix.app.vrplayer;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.unity3d.player.UnityPlayer;

import jp.co.ixnerex.drm.android.browser.AcquireRightsActivity;
import jp.co.ixnerex.drm.android.pub.WsdAcquireRightsInteraction;
import jp.co.ixnerex.drm.android.pub.WsdVideoInteraction;
import jp.co.ixnerex.toolbox.util.TbLog;

public class DrmMediaHostFragment extends Fragment {
    private final TbLog mLog = TbLog.from(this);

    private final MySink mySink = new MySink();
    /**
     * Matched in onActivityResult, so that only the rights activity's result is handed to the
     * facade.
     */
    protected static final int REQUEST_CODE_AcquireRights = 32101;
    private WsdVideoInteraction.Facade mFacade;

    private static final String ARG_URL = "url";
    /**
     * These keys serve both as argument keys and as cookie names, so setCookieId can pass them
     * straight through.
     */
    private static final String COOKIE_SECURE_ID = "secid";
    private static final String COOKIE_UNIQUE_ID = "dmm_app_uid";
    private static final String COM_URL = "https://www.videoshop.example/";
    private static final String COJP_URL = "https://www.videoshop-jp.example/";

    /**
     * Gives null when the fragment has no arguments or the key is absent.
     */
    private String getParam(String key) {
        final Bundle bundle = this.getArguments();
        if (bundle == null) return null;
        return bundle.getString(key);
    }

    public static DrmMediaHostFragment newInstance(String url, String secureId, String uniqueId) {
        DrmMediaHostFragment fragment = new DrmMediaHostFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(COOKIE_SECURE_ID, secureId);
        args.putString(COOKIE_UNIQUE_ID, uniqueId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        final WsdVideoInteraction.OpenParams params = WsdVideoInteraction.OpenParams.standard.renew_allowNonDrmInput(true);
        // The file opens on every resume and closes on pause, so returning from rights acquisition
        // reopens it.
        String url = getParam(ARG_URL);
        if (url != null) {
            getFacade().openAsync(Uri.parse(url), params);
        }
    }

    @Override
    public void onPause() {
        getFacade().closeSilently();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        getFacade().closeSilently();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getFacade().restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getFacade().saveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_AcquireRights:
                if (!getFacade().onAcquireRightsResult(resultCode, data)) {
                    // Android's RESULT_OK is -1 and RESULT_CANCELED is 0. So a cancel the facade
                    // did not handle reports error "2", while an unhandled OK reports nothing.
                    if (resultCode >= 0) {
                        UnityPlayer.UnitySendMessage("DownloadManager", "OnDrmErrorNative", "2");
                    }
                }
                break;
        }
    }

    protected WsdVideoInteraction.Facade getFacade() {
        // Built on first use with the application context. The first call therefore needs the
        // fragment to be attached, since getActivity() must not be null.
        if (mFacade == null) mFacade = WsdVideoInteraction.newFacade(
                this.getActivity().getApplicationContext(),
                mySink
        );
        return mFacade;
    }

    private class MySink
            implements WsdVideoInteraction.Sink {

        private void setCookieId(String key, String value) {
            // For example, key "secid" and value "abc" give "secid=abc", which is set on both
            // sites.
            String valueParam = key + "=" + value;
            setCookie(valueParam, valueParam);
        }

        private void setCookie(String valueCom, String valueCoJp) {
            final CookieManager cm = CookieManager.getInstance();
            // Cookies are accepted before they are set, and flush writes them to storage before
            // the rights activity reads them.
            cm.setAcceptCookie(true);
            cm.setCookie(COM_URL, valueCom + "; path=/; domain=.videoshop.example");
            cm.setCookie(COJP_URL, valueCoJp + "; path=/; domain=.videoshop-jp.example");
            cm.flush();
        }

        /**
         * @see WsdVideoInteraction.Sink#onAcquireRights(WsdAcquireRightsInteraction.StartParam)
         */
        @Override
        public void onAcquireRights(WsdAcquireRightsInteraction.StartParam p) {
            mLog.d("MySink#onAcquireRights:");
            PassCodePlugin.IsAuthenticating = true;
            // The new cookies are set, and the activity started, only inside the removal callback.
            // This keeps the removal from wiping the fresh IDs.
            CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    // 権利取得用の画面へ遷移
                    Intent i = new Intent(getActivity(), AcquireRightsActivity.class);
                    setCookieId(COOKIE_SECURE_ID, getParam(COOKIE_SECURE_ID));
                    setCookieId(COOKIE_UNIQUE_ID, getParam(COOKIE_UNIQUE_ID));
                    startActivityForResult(p.putExtra(i), REQUEST_CODE_AcquireRights);
                }
            });
        }

        /**
         * @see WsdVideoInteraction.Sink#onError(Exception)
         */
        @Override
        public void onError(Exception e) {
            mLog.w("MySink#onError: ", e);
            PassCodePlugin.IsAuthenticating = false;
            UnityPlayer.UnitySendMessage("DownloadManager", "OnDrmErrorNative", "2");
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        /**
         * @see WsdVideoInteraction.Sink#onRightsChecked(Uri)
         */
        @Override
        public void onRightsChecked(Uri contentUri) {
            mLog.d("MySink#onRightsChecked:");
            PassCodePlugin.IsAuthenticating = false;
            UnityPlayer.UnitySendMessage("DownloadManager", "OnDrmContentsLoadCompletedNative", contentUri.toString());
        }
    }
}
