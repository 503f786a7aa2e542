/*
 * Input source with no content behind it: it offers no header, media info or entity, never reports
 * a network error and loads nothing. It only passes on the streaming flag given at construction.
 */
package jp.co.ixnerex.drm.android.proxy;

import java.io.IOException;

import jp.co.ixnerex.drm.android.MediaSourceInfo;
import jp.co.ixnerex.drm.android.dcfpack.DcfRawHeader;

import org.apache.http.HttpEntity;

final class FixedDcfInputSource
implements DcfInputSource {
	private final boolean streaming;
	
	FixedDcfInputSource(final boolean streaming) {
		this.streaming = streaming;
	}
	
	@Override
	public boolean isStreaming() {
		return this.streaming;
	}
	
	@Override
	public HttpEntity createHttpEntity(final byte[] encryptedKey, final long rangeStart, final Long rangeEnd) {
		return null;
	}
	
	@Override
	public DcfRawHeader getDcfHeader() {
		return null;
	}
	
	@Override
	public MediaSourceInfo getMediaSourceInfoOrNull() {
		return null;
	}
	
	@Override
	public boolean isNetworkError() {
		return false;
	}
	
	/**
	 * Nothing is loaded, so getDcfHeader keeps returning null.
	 */
	@Override
	public void loadDcfHeader() throws IOException {
	}
}
