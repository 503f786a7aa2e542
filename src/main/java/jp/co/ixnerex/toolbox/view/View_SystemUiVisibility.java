/*
 * Wraps one View so that system UI visibility flags can be set and a change listener registered,
 * both by reflection. Lv14, Lv16 and Lv19 build up the flag constants level by level, each
 * interface extending the previous one. set applies flags only from Honeycomb onward.
 * setOnChangeListener creates one registration helper the first time and reuses it on later calls.
 */
package jp.co.ixnerex.toolbox.view;

import android.os.Build;
import android.view.View;

import jp.co.ixnerex.toolbox.lang.reflect.TbRuntimeMethod;

/**
 * Android機種による差異を吸収するためのレイヤー群です。
 */
public class View_SystemUiVisibility {

	/**
	 * SystemUIVisibilityのレベルレイヤー
	 */
	public static interface Lv14 {
		int VISIBLE = 0x00000000;
		int LOW_PROFILE = 0x00000001;
		int HIDE_NAVIGATION = 0x00000002;
	}

	/**
	 * SystemUIVisibilityのレベルレイヤー
	 */
	public static interface Lv16 extends Lv14 {
		int FULLSCREEN = 0x00000004;
		int LAYOUT_STABLE = 0x00000100;
		int LAYOUT_HIDE_NAVIGATION = 0x00000200;
		int LAYOUT_FULLSCREEN = 0x00000400;
	}

	/**
	 * SystemUIVisibilityのレベルレイヤー
	 */
	public static interface Lv19 extends Lv16 {
		int IMMERSIVE = 0x00000800;
		int IMMERSIVE_STICKY = 0x00001000;
	}

	public final View view;
	private final TbRuntimeMethod<Void> visibilityMethod;
	private View_setOnSystemUiVisibilityChangeListener changeListenerHolder;

	public View_SystemUiVisibility(View view) {
		this.view = view;
		// Looked up once with an int parameter and reused by every set call.
		visibilityMethod = new TbRuntimeMethod<Void>(view, "setSystemUiVisibility", int.class);
	}

	public void set(int type) {
		if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
			visibilityMethod.apply(type);
		}
	}

	/**
	 * SystemUiVisibility の変更通知を受け取るリスナーを設定します。
	 */
	public void setOnChangeListener(View_OnSystemUiVisibilityChangeListener listener) {
		// Created on first use, so the search for the listener class runs once per wrapper.
		if (changeListenerHolder == null) {
			changeListenerHolder = new View_setOnSystemUiVisibilityChangeListener();
		}
		changeListenerHolder.setListener(view, listener);
	}

}
