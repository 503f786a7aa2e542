/*
 * Reads byte ranges of a URI over HTTP, keeping one GET response open between calls. download asks
 * for bytes from position up to an exclusive end. If the open response has the same URI, has been
 * read exactly up to that position and covers the requested length, reading continues on it.
 * Otherwise it is aborted and a new GET covering at most 4 MiB is issued. current.start tracks how
 * far the open response has been read, which is what lets sequential calls reuse it.
 */
package jp.co.ixnerex.drm.android.proxy;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.Channel;

import jp.co.ixnerex.drm.android.proxy.io.InputBrook;
import jp.co.ixnerex.toolbox.util.TbLog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

class HttpRangeChannel
implements Channel {
	private final TbLog log = TbLog.from(this);
	private final HttpClient client;
	private RequestRange current = RequestRange.EMPTY;
	private HttpGet request;
	private InputStream stream;
	
	static final class RequestRange {
		final static RequestRange EMPTY = new RequestRange();
		final URI uri;
		/**
		 * Not final: readLimited advances it after each read so it marks the next unread byte.
		 */
		long start;
		final long end;
		
		private RequestRange() {
			this(null, 0L, 0L);
		}
		
		RequestRange(final URI uri, final long start, final long end) {
			this.uri = uri;
			this.start = start;
			this.end = end;
		}
		
		final String toRangeHeader() {
			// end is exclusive, so the header names end - 1; e.g. start 1000, end 2000 gives
			// bytes=1000-1999.
			return "bytes=" + this.start + "-" + (this.end - 1);
		}
	}
	
	public HttpRangeChannel(final HttpClient client) {
		this.client = client;
	}
	
	@Override
	public boolean isOpen() {
		return this.request != null;
	}
	
	@Override
	public void close() throws IOException {
		this.current = RequestRange.EMPTY;
		this.stream = null;
		final HttpGet req = this.request;
		this.request = null;
		// Aborting releases the connection of the response that was still open.
		if (req != null) req.abort();
	}
	
	public void closeSilently() {
		try { this.close(); }
		catch (final Exception ignored) {
		}
	}
	
	public int download(final ByteBuffer dest, final URI uri, final long position, final long end) throws Exception {
		return this.readRange(dest, new RequestRange(uri, position, end));
	}
	
	private int readRange(final ByteBuffer dest, final RequestRange req)
	throws Exception {
		final int maxLen = 1024 * 1024 * 4; // 4M
		final int lenForReq = (int) Math.min(dest.remaining(), req.end - req.start);
		// A zero-length request makes no network call and returns 0.
		if (lenForReq <= 0) return 0;
		
		// keep reading from the open response when it continues at the requested position
		if (this.canReuse(req, lenForReq)) {
			try {return this.readLimited(dest, lenForReq); }
			catch (final Exception e) {
				// A failed reuse falls back to a fresh request for the same range.
				this.closeSilently();
			}
		}
		
		try {
			this.closeSilently();
			// E.g. position 1000 with a distant end asks for bytes=1000-4195303, the 4 MiB cap.
			final RequestRange newreq = new RequestRange(
					req.uri,
					req.start,
					Math.min(req.end, req.start + maxLen));
			this.request = new HttpGet(newreq.uri);
			this.request.addHeader("Range", newreq.toRangeHeader());
			final HttpResponse response = this.client.execute(this.request);
			// Only partial content, or a whole body when the range starts at 0, holds these bytes.
			final int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_PARTIAL_CONTENT && !(status == HttpStatus.SC_OK && newreq.start == 0)) throw new IOException("HTTP " + status);
			this.stream = response.getEntity().getContent();
			this.current = newreq;
			assert canReuse(req, lenForReq);
			return this.readLimited(dest, lenForReq);
		}
		catch (final Exception e) {
			this.closeSilently();
			throw e;
		}
	}
	
	private boolean canReuse(final RequestRange req, final int lenForReq) {
		if (this.request == null) return false;
		if (! req.uri.equals(this.current.uri)) return false;
		if (this.current.start != req.start) return false;
		if (req.start + lenForReq > this.current.end) return false;
		return true;
	}
	
	private int readLimited(final ByteBuffer dest, final int lenForReq) throws IOException {
		final int savedLimit = dest.limit();
		// The limit is narrowed so readFull fills at most lenForReq bytes, and the caller's limit
		// is restored afterwards.
		final int newLimit = dest.position() + lenForReq;
		if (savedLimit != newLimit) {
			dest.limit(newLimit);
		}
		try {
			final int bytes = InputBrook.readFull(this.stream, dest);
			// A negative count from readFull becomes an EOFException, which drops this response.
			if (bytes < 0) throw new EOFException();
			this.current.start += bytes;
			return bytes;
		}
		finally {
			if (savedLimit != newLimit) dest.limit(savedLimit);
		}
	}
}
