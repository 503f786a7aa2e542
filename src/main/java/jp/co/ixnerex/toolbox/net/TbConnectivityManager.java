/*
 * Reports whether an active network exists and is connected; a missing ConnectivityManager or no
 * active network counts as not connected.
 */
package jp.co.ixnerex.toolbox.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * ネットワーク接続状態の確認を行います。
 */
public class TbConnectivityManager {

	/**
	 * 接続済みのアクティブなネットワークがあれば true を返します。
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
