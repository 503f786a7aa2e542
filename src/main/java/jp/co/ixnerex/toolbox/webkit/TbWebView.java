package jp.co.ixnerex.toolbox.webkit;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * WebViewを操作したい時に利用します。
 */
public class TbWebView {

	private TbWebView() {}

	/**
	 * ステートの状態を保存します。
	 * @param webview WebView
	 * @param bundle 保存先Bundle
	 * @param id キー名称
	 */
	public static void saveInstanceState(WebView webview, Bundle bundle, String id) {
		Bundle state = new Bundle();
		// saveState returns null on failure. In that case nothing is stored under id, and a later
		// restore leaves the WebView unchanged.
		if (webview.saveState(state) != null) {
			bundle.putBundle(id, state);
		}
	}

	/**
	 * ステートの状態を復元します。
	 * @param webview WebView
	 * @param bundle 保存元Bundle
	 * @param id キー名称
	 */
	public static void restoreInstanceState(WebView webview, Bundle bundle, String id) {
		// A missing key leaves the WebView as it is.
		Bundle state = bundle.getBundle(id);
		if (state != null) {
			webview.restoreState(state);
		}
	}

}
