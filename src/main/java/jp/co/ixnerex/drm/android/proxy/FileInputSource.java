/*
 * Serves a local DCF file to the proxy. loadDcfHeader parses the header once. Each response gets a
 * FileHttpEntity whose DcfStreamPlan, built from that header and the requested range, gives both
 * the content length and where to start reading. writeTo opens its own stream on the file, seeks
 * to that start and decrypts into the response.
 */
package jp.co.ixnerex.drm.android.proxy;

import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import jp.co.ixnerex.drm.android.MediaSourceInfo;
import jp.co.ixnerex.drm.android.dcfpack.DcfInputStream;
import jp.co.ixnerex.drm.android.dcfpack.DcfRawHeader;
import jp.co.ixnerex.drm.android.io.FileDescriptor64;
import jp.co.ixnerex.toolbox.nio.channels.TbChannels;
import jp.co.ixnerex.toolbox.util.TbLog;

import org.apache.http.HttpEntity;
import org.apache.http.entity.AbstractHttpEntity;

final class FileInputSource implements DcfInputSource {
	
	private final File file;
	/**
	 * Null until loadDcfHeader runs; FileHttpEntity and getMediaSourceInfoOrNull read it without
	 * checking.
	 */
	private DcfRawHeader header;
	
	final class FileHttpEntity extends AbstractHttpEntity {
		private final TbLog log = TbLog.from(this);
		private final byte[] encryptedKey;
		private final DcfStreamPlan range;
		
		FileHttpEntity(byte[] encryptedKey, DcfStreamPlan.ByteRange byteRange) {
			super();
			this.encryptedKey = encryptedKey;
			this.range = DcfStreamPlan.create(header, byteRange);
			setContentType(header.type);
		}
		
		/**
		 * Each writeTo opens the file anew, so the body can be written again.
		 */
		public boolean isRepeatable() {
			return true;
		}
		
		public long getContentLength() {
			return range.remainingLength();
		}
		
		public InputStream getContent() throws IOException,
				IllegalStateException {
			// The content is produced only as a stream written by writeTo.
			throw new UnsupportedOperationException();
		}
		
		public void writeTo(OutputStream outstream) throws IOException {
			DcfStreamPlan.ByteRange byteRange = range.buildRange();
			
			long offset;
			// before Honeycomb, offsets beyond 2 GiB need the native 64-bit seek
			if (byteRange.start >= 0x80000000L
					&& Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				offset = byteRange.start;
				
				// 0x80000000 is 2147483648, the first offset beyond int range. decryptTo reads
				// through this stream's descriptor from where seek64 left it.
				FileInputStream fis = new FileInputStream(file);
				try {
					long result = FileDescriptor64.seek64(fis.getFD(), offset);
					if (result != offset) {
						throw new IOException(
								"FileDescriptor64#seek64 returned " + result);
					}
					range.decryptTo(TbChannels.newChannel(outstream), fis.getChannel(), this.encryptedKey);
				} finally {
					try {
						fis.close();
					} catch (Exception ignore) {
					}
				}
			} else {
				offset = byteRange.start;
				// Otherwise FileChannel.position performs the seek with the full long offset.
				FileChannel fc = new FileInputStream(file).getChannel();
				try {
					fc.position(offset);
					range.decryptTo(TbChannels.newChannel(outstream), fc, this.encryptedKey);
				} finally {
					try {
						fc.close();
					} catch (Exception ignore) {
					}
				}
			}
		}
		
		@Override
		public boolean isStreaming() {
			return false;
		}
		
	}
	
	FileInputSource(File file) {
		super();
		this.file = file;
	}
	
	@Override
	public boolean isStreaming() {
		return false;
	}
	
	@Override
	public void loadDcfHeader() throws IOException {
		if (header != null) {
			return;
		}
		// Later calls keep the first header and do not reread the file.
		header = new DcfRawHeader(DcfInputStream.from(file));
	}
	
	@Override
	public DcfRawHeader getDcfHeader() {
		return header;
	}
	
	@Override
	public boolean isNetworkError() {
		return false;
	}
	
	@Override
	public MediaSourceInfo getMediaSourceInfoOrNull() {
		// Never returns null here; the header must be loaded first.
		return new MediaSourceInfo(file, header.position, header.length);
	}
	
	@Override
	public HttpEntity createHttpEntity(byte[] encryptedKey, long firstBytePos,
			Long lastBytePos) {
		return new FileHttpEntity(encryptedKey, new DcfStreamPlan.ByteRange(firstBytePos,
				lastBytePos));
	}
}
