/*
 * Watches Wi-Fi and cellular networks for the download system and reports reachability changes to
 * Unity's DownloadManager object. One process-wide instance registers itself with
 * ConnectivityManager. registerNetworkCallback does nothing on repeat calls because of
 * isMonitoring, and unregisterNetworkCallback clears that flag so a later register starts again.
 * onAvailable names the kind of network that came up, while onLost reports unreachability only
 * after checking that no Wi-Fi or mobile network remains.
 */
package com.galratix.app.vrplayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.unity3d.player.UnityPlayer;

public class DownloadNetworkObserver extends ConnectivityManager.NetworkCallback {

    private static DownloadNetworkObserver Instance;
    private final Context mContext;
    private ConnectivityManager mConnectivityManager;
    private ConnectivityManager.NetworkCallback mCallback;
    /**
     * Guards against registering the same callback twice; register sets it and unregister clears
     * it.
     */
    private boolean isMonitoring = false;

    private DownloadNetworkObserver(Context context) {
        this.mContext = context;
        mCallback = this;
    }

    public static synchronized DownloadNetworkObserver getInstance(Context context) {
        if (Instance == null) {
            Instance = new DownloadNetworkObserver(context);
        }
        return Instance;
    }

    @Override
    public void onAvailable (Network network) {
        super.onAvailable(network);

        // Before the first registration the manager is null, so there is nothing to look up.
        if (mConnectivityManager == null) {
            return;
        }

        NetworkInfo info = mConnectivityManager.getNetworkInfo(network);
        if (null == info) {
            return;
        }

        // ネットワーク復旧をUnityへ通知
        if (info.isConnected()) {
            // Connected networks of other types send no message.
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    UnityPlayer.UnitySendMessage("DownloadManager", "OnReachableViaWiFi", "");
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    UnityPlayer.UnitySendMessage("DownloadManager", "OnReachableViaWWAN", "");
                    break;
            }
        }
    }
    @Override
    public void onLost (Network network) {
        super.onLost(network);

        try {
            boolean wifiConnected = false;
            boolean mobileConnected = false;
            // The lost network may not be the only one, so every known network is scanned, and a
            // connecting network counts as reachable.
            for (Network otherNetwork : mConnectivityManager.getAllNetworks()) {
                NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(otherNetwork);
                if (networkInfo != null) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        wifiConnected |= networkInfo.isConnectedOrConnecting();
                    }
                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        mobileConnected |= networkInfo.isConnectedOrConnecting();
                    }
                }
            }

            // ネットワークの接続喪失をUnityへ通知
            if (!wifiConnected && !mobileConnected) {
                // Sent only when neither type is connected or connecting; for example, losing
                // Wi-Fi while mobile data is up sends nothing.
                UnityPlayer.UnitySendMessage("DownloadManager", "OnNotReachable", "");
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public void registerNetworkCallback() {

        if (isMonitoring) {
            return;
        }

        String service = Context.CONNECTIVITY_SERVICE;
        mConnectivityManager =  (ConnectivityManager) mContext.getSystemService(service);

        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();

        // The request lists both Wi-Fi and cellular transports, so callbacks cover networks of
        // either kind.
        mConnectivityManager.registerNetworkCallback(request, mCallback);
        isMonitoring = true;
    }

    public void unregisterNetworkCallback() {
        if(mConnectivityManager != null && mCallback != null) {
            mConnectivityManager.unregisterNetworkCallback(mCallback);
            // Clearing the flag lets the next register fetch the manager and register again.
            isMonitoring = false;
        }
    }


}
