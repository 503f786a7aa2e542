/*
 * Gives the buffered amount of the media as an integer percentage.
 */
package jp.co.ixnerex.drm.android.video.detail;

public interface BufferingPresenter {
	public int getBufferPercentage();
}
