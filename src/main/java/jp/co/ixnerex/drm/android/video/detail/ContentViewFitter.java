/*
 * Makes the child of the window's content frame that holds a given view fit the display area. It
 * climbs the parent chain until it meets the view with id android.R.id.content and takes the child
 * just below it. On Jelly Bean and later it sets fitsSystemWindows by reflection and applies
 * layout flags: full screen, stable and, before Android P, hide navigation. On older versions it
 * instead pads the top by the status bar height. Either way a layout pass is requested 250 ms
 * later.
 */
package jp.co.ixnerex.drm.android.video.detail;

import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;

import jp.co.ixnerex.toolbox.lang.reflect.TbRuntimeMethod;
import jp.co.ixnerex.toolbox.view.View_SystemUiVisibility;

public class ContentViewFitter {
	private static class Flag implements View_SystemUiVisibility.Lv16 {
		static final int L_BITS = ((Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION : 0)
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	}

	/**
	 * Recurses upward carrying the previous view. It returns the view directly under content,
	 * returns the start view if that view is content itself, and returns null when the chain ends
	 * without reaching content.
	 */
	private static View getAncestorContentChildView(View contentVew, View childView) {
		if(android.R.id.content == contentVew.getId()) {
			return childView;
		}
		final ViewParent par = contentVew.getParent();
		if(!(par instanceof View)) {
			return null;
		}
		return getAncestorContentChildView((View)par, contentVew);
	}

	/**
	 * The status bar height is taken as the top of the window's visible frame. It is 0 when the
	 * bar is to be ignored or no anchor is given.
	 */
	private static int getStatusBarHeight(View anchorView, boolean ignoreStatusBar) {
		if(ignoreStatusBar || anchorView == null) {
			return 0;
		}
		final Rect rect = new Rect();
		anchorView.getWindowVisibleDisplayFrame(rect);
		return rect.top;
	}

	private static void setPaddingTop(View view, int topPixel) {
		view.setPadding(view.getPaddingLeft(), topPixel, view.getPaddingRight(), view.getPaddingBottom());
	}

	private final View mView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mRequestLayout = new Runnable() {
		@Override public void run() {
			mView.requestLayout();
		}
	};

	public ContentViewFitter(View contentView) {
		mView = contentView;
	}

	public void fitToDisplayArea(View anchorView, boolean ignoreStatusBar) {
		final View content = getAncestorContentChildView(mView, mView);
		if(content == null) {
			return;
		}

		if(Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
			new TbRuntimeMethod<Boolean>(content, "setFitsSystemWindows", boolean.class).apply(true);
			new View_SystemUiVisibility(content)
					.set(Flag.L_BITS);
		} else {
			final int statusBarHeight = getStatusBarHeight(anchorView, ignoreStatusBar);
			setPaddingTop(content, statusBarHeight);
		}

		// Each call posts its own delayed request; earlier posts are not removed.
		mHandler.postDelayed(mRequestLayout, 250L);
	}
}
