/*
 * Source of DCF content for the proxy: loadDcfHeader fills getDcfHeader, and createHttpEntity
 * builds the response body for a requested byte range.
 */
package jp.co.ixnerex.drm.android.proxy;

import jp.co.ixnerex.drm.android.MediaSourceInfo;
import jp.co.ixnerex.drm.android.dcfpack.DcfRawHeader;

import org.apache.http.HttpEntity;

public interface DcfInputSource {
	
	void loadDcfHeader() throws Exception;
	
	boolean isStreaming();
	
	DcfRawHeader getDcfHeader();
	
	HttpEntity createHttpEntity(byte[] encryptedKey, long firstBytePos, Long lastBytePos);
	
	boolean isNetworkError();
	
	public MediaSourceInfo getMediaSourceInfoOrNull();
	
}
