/*
 * WebView that turns built-in zoom controls and zoom support on or off on every touch event, by
 * pointer count: two or more pointers enable zoom, one disables it. Toggling runs while
 * multiTouchZoom is set and zoomLocked is not. With multiTouchZoom off and zoomLocked on,
 * multi-pointer events are consumed before reaching WebView. destroy turns built-in zoom controls
 * on before the first teardown.
 */
package jp.co.ixnerex.toolbox.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 複数タッチ時のみズームを有効にする WebView です。
 */
public class ZoomWebView extends WebView {

	/**
	 * 複数タッチでのズームを評価するかどうかを設定します。
	 */
	boolean multiTouchZoom = true;

	/**
	 * ズームをロックするかどうかを制御します。
	 */
	boolean zoomLocked = false;

	public ZoomWebView(Context context) {
		super(context);
	}

	public ZoomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZoomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	//------------------------------------------------------- on destroy

	/**
	 * WebView を破棄します。
	 */
	public static void onDestroyActivity(WebView webView) {
		webView.destroy();
	}

	/**
	 * アクティビティの終了時に呼び出し、この WebView を破棄します。
	 */
	public void onDestroyActivity() { onDestroyActivity(this); }

	/**
	 * 初回の破棄時のみ、ズームコントロールを有効にしてから破棄します。
	 */
	private boolean destroyed = false;
	@Override
	public void destroy() {
		// The flag limits the settings change to the first call; super.destroy runs on every call.
		if (!destroyed) {
			getSettings().setBuiltInZoomControls(true);
		}
		destroyed = true;
		super.destroy();
	}

	//------------------------------------------------------- on touch event

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int pointerCount = event.getPointerCount();
		// 複数タッチの場合のみズームを有効にする
		if (multiTouchZoom && !zoomLocked) {
			final WebSettings settings = getSettings();
			// Decided anew on each event: a two-finger move enables zoom, and the next one-finger
			// event disables it again.
			if (1 < pointerCount) {
				settings.setBuiltInZoomControls(true);
				getSettings().setSupportZoom(true);
			} else {
				settings.setBuiltInZoomControls(false);
				getSettings().setSupportZoom(false);
			}
		}
		// ズームロック中は複数タッチのイベントを消費する
		if (!multiTouchZoom && zoomLocked) {
			if (1 < pointerCount) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

}
