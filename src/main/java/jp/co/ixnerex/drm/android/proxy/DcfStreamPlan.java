/*
 * Maps a requested plaintext byte range onto the encrypted DCF data and decrypts it. create pairs
 * the header's data offset and length with the client's range. buildRange gives the block-aligned
 * source range to fetch. decryptTo reads that source, which must begin with the 16-byte block
 * before the first needed one, decrypts it in chunks and writes only the requested bytes.
 * remainingLength is how many plaintext bytes decryptTo writes when the source is complete.
 */
package jp.co.ixnerex.drm.android.proxy;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import jp.co.ixnerex.drm.android.crypto.AESCrypt;
import jp.co.ixnerex.drm.android.dcfpack.DcfRawHeader;
import jp.co.ixnerex.drm.android.proxy.io.InputBrook;
import jp.co.ixnerex.drm.android.proxy.io.SneakyInterruptedIoException;

final class DcfStreamPlan {
	final DcfHeaderInfo header;
	final ByteRange range;
	
	private DcfStreamPlan(final DcfHeaderInfo header, final ByteRange range) {
		this.header = header;
		this.range = range;
	}
	
	static DcfStreamPlan create(final DcfRawHeader rawHeader, final ByteRange range) {
		return new DcfStreamPlan(new DcfHeaderInfo(rawHeader), range);
	}
	
	/**
	 * Exclusive end of the wanted plaintext: the range's inclusive end plus one, or the whole
	 * content length when the range is open-ended.
	 */
	private long contentEnd() {
		return this.range.end != null?
				this.range.end + 1L:
				this.header.length;
	}
	
	final long remainingLength() {
		return this.contentEnd() - this.range.start;
	}
	
	// source range widened to whole 16-byte blocks, starting one block early for the IV
	final ByteRange buildRange() {
		final long srcStart = this.range.start;
		// With start 20, end 99 and header position 512: contentEnd is 100, srcEnd 116, the
		// aligned values 16 and 112, padded start 0, so the source range is bytes 512 to 623.
		final long srcEnd = this.contentEnd() + 16L;
		final long alignedStart = ~0xfL & srcStart;
		final long alignedEnd = ~0xfL & srcEnd;
		final long paddedStart = alignedStart - 16L;
		return new ByteRange(
				paddedStart + this.header.position,
				this.header.position + alignedEnd - 1);
	}
	
	final void decryptTo(final WritableByteChannel out, final ReadableByteChannel in, final byte[] encryptedKey)
	throws IOException {
		final ByteBuffer decrypted = ByteBuffer.allocate(4096);
		final ByteBuffer data = ByteBuffer.allocate(4096);
		final ByteBuffer ivec = ByteBuffer.allocate(16);
		// A source shorter than one block yields no output at all.
		if (in.read(ivec) < ivec.capacity()) {
			return;
		}
		
		final byte[] key = AESCrypt.decryptKey(encryptedKey);
		// The source starts on a block boundary, so this many bytes are skipped at the front of
		// the first decrypted chunk; e.g. start 20 skips 4.
		int copyOffset = (int) (this.range.start % 16L);
		long restLen = this.remainingLength();
		
		while (0 < restLen) {
			data.clear();
			
			// the input stream may end before the expected length.
			int bytes = InputBrook.readFull(in, data);
			if (bytes < 0) break;
			
			SneakyInterruptedIoException.throwIf();
			AESCrypt.cbcDecrypt(data.array(), decrypted.array(), bytes, ivec.array(), key);
			bytes = Math.max(0, bytes - copyOffset);
			// restLen caps the last chunk, dropping the bytes of the final block that lie beyond
			// the wanted end.
			int writeLen = (int) Math.min(bytes, restLen); 
			
			decrypted.limit(copyOffset + writeLen);
			decrypted.position(copyOffset);
			copyOffset = 0;
			
			// A channel write may take only part of the buffer, so it repeats until the buffer is
			// empty.
			do {
				out.write(decrypted);
				SneakyInterruptedIoException.throwIf();
			}
			while (decrypted.remaining() > 0);
			
			restLen -= writeLen;
		}
	}
	
	static final class ByteRange {
		final long start;
		final Long end;
		
		ByteRange() {
			this(0L, null);
		}
		
		ByteRange(final long start, final Long end) {
			this.start = start;
			this.end = end;
		}
		
		final String toRangeHeader() {
			final StringBuilder buf = new StringBuilder();
			buf.append("bytes=");
			buf.append(this.start);
			buf.append("-");
			if (end != null) buf.append(this.end);
			return buf.toString();
		}
	}
	
	static final class DcfHeaderInfo {
		final long length;
		final int position;
		
		DcfHeaderInfo(final DcfRawHeader header) {
			this.length = header.length;
			this.position = header.position;
		}
	}
}
