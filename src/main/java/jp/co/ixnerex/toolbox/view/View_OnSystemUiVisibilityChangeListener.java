/*
 * Receives system UI visibility flags forwarded from the platform listener.
 */
package jp.co.ixnerex.toolbox.view;

public interface View_OnSystemUiVisibilityChangeListener {

	/**
	 * SystemUiVisibilityが変更されたことを受け取ります。
	 */
	public void onSystemUiVisibilityChange(int visibility);

}
