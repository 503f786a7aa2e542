/*
 * Serves DCF content fetched over HTTP as a decrypting entity. loadDcfHeader must succeed first:
 * it reads the header from the first 64 KiB, and createHttpEntity builds a DcfHttpEntity whose
 * constructor reads that header. Writing the entity starts a PumpChannel thread that pulls the
 * block-aligned source through RangeReadChannel, which retries failed reads without limit, into a
 * pipe that DcfStreamPlan decrypts into the output stream. The shared NetErrorReminder records
 * failures and bytes moved on the pump thread, which is why its fields are volatile.
 */
package jp.co.ixnerex.drm.android.proxy;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

import jp.co.ixnerex.drm.android.MediaSourceInfo;
import jp.co.ixnerex.drm.android.dcfpack.DcfInputStream;
import jp.co.ixnerex.drm.android.dcfpack.DcfRawHeader;
import jp.co.ixnerex.drm.android.proxy.io.SneakyInterruptedIoException;
import jp.co.ixnerex.drm.android.pub.exceptions.HttpStatusCodeException;
import jp.co.ixnerex.toolbox.net.TbConnectivityManager;
import jp.co.ixnerex.toolbox.nio.channels.TbChannels;
import jp.co.ixnerex.toolbox.util.TbLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

final class HttpDcfInputSource
implements DcfInputSource {
	private final TbLog log = TbLog.from(this);
	private final Context context;
	private final URI uri;
	private final String userAgent;
	/**
	 * Written by the pump thread on each successful read and each failure, and cleared by a
	 * completed writeTo.
	 */
	private final NetErrorReminder reminder = new NetErrorReminder();
	private DcfRawHeader header;
	
	HttpDcfInputSource(final Context context, final URI uri, final String userAgent) {
		this.context = context.getApplicationContext();
		this.uri = uri;
		this.userAgent = userAgent;
	}
	
	@Override
	public boolean isStreaming() {
		return true;
	}
	
	@Override
	public DcfRawHeader getDcfHeader() {
		return this.header;
	}
	
	@Override
	public MediaSourceInfo getMediaSourceInfoOrNull() {
		return null;
	}
	
	@Override
	public boolean isNetworkError() {
		final NetErrorReminder reminder = this.reminder;
		// a failure within the last 10 seconds with little data moved since counts as a network error
		if (0L != reminder.lastActivity) {
			final long span = System.currentTimeMillis() - reminder.lastActivity;
			// E.g. a failure 4 s ago followed by 100000 bytes still counts as an error; after
			// 256000 bytes or 10 s it no longer does.
			if (span < 10000L && reminder.transferred < 256000L) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void loadDcfHeader() throws Exception {
		// The header is fetched only once; later calls reuse it.
		if (this.header != null) {
			return;
		}
		final HttpGet req = new HttpGet(this.uri);
		req.addHeader("Range", "bytes=0-65535");
		try {
			final DefaultHttpClient client = this.createClient();
			final HttpResponse resp = client.execute(req);
			final StatusLine status = resp.getStatusLine();
			if (status.getStatusCode() != HttpStatus.SC_OK && status.getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
				throw new HttpStatusCodeException(
						status.getStatusCode(),
						String.format("HTTP %s %s", status.getStatusCode(), status.getReasonPhrase()));
			}
			final InputStream is = resp.getEntity().getContent();
			this.header = new DcfRawHeader(new DcfInputStream(is, true));
		}
		finally {
			try {
				// Aborting releases the connection and discards the unread rest of the body, both
				// after the header is parsed and after a failure.
				req.abort();
			}
			catch (final Throwable t) {
			}
		}
	}
	
	@Override
	public HttpEntity createHttpEntity(final byte[] encryptedKey, final long rangeStart, final Long rangeEnd) {
		final DcfStreamPlan.ByteRange range = new DcfStreamPlan.ByteRange(rangeStart, rangeEnd);
		return new DcfHttpEntity(encryptedKey, range);
	}
	
	final class NetErrorReminder {
		volatile long transferred;
		volatile long lastActivity;
		
		final void reset() {
			this.transferred = 0L;
			this.lastActivity = System.currentTimeMillis();
		}
	}
	
	private DefaultHttpClient createClient() {
		final DefaultHttpClient client = new DefaultHttpClient();
		final HttpParams params = client.getParams();
		params.setParameter(CoreProtocolPNames.USER_AGENT, this.userAgent);
		// Connecting may take up to 3 s and a stalled read up to 30 s before the call throws.
		HttpConnectionParams.setConnectionTimeout(params, 3000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		return client;
	}
	
	final class PumpChannel
	implements Runnable, ReadableByteChannel {
		private final TbLog log = TbLog.from(this);
		private final DcfStreamPlan.ByteRange range;
		private final BufferPipe pipe = new BufferPipe();
		private final Thread thread;
		
		PumpChannel(final DcfStreamPlan.ByteRange range) {
			this.range = range;
			this.pipe.sliceAllToPool(ByteBuffer.allocateDirect(4194304));
			this.thread = new Thread(this);
			// As a daemon the pump thread does not keep the process alive; it starts fetching as
			// soon as the channel is built.
			this.thread.setDaemon(true);
			this.thread.start();
		}
		
		@Override
		public boolean isOpen() {
			return this.pipe.source().isOpen();
		}
		
		@Override
		public void close() throws IOException {
			this.pipe.source().close();
			// The pump thread is also interrupted, since it may be blocked in RangeReadChannel's
			// retry loop rather than writing to the pipe.
			this.thread.interrupt();
		}
		
		@Override
		public int read(final ByteBuffer dest) throws IOException {
			return this.pipe.source().read(dest);
		}
		
		@Override
		public void run() {
			final ReadableByteChannel reader = new RangeReadChannel(this.range);
			try {
				final ByteBuffer buffer = ByteBuffer.allocate(32 * 1024);
				// Chunks of up to 32 KiB are handed to the pipe until the range reader returns -1
				// at the end of the range.
				for (int read; ((read = reader.read(buffer)) >= 0); ) {
					buffer.flip();
					this.pipe.sink().write(buffer);
					SneakyInterruptedIoException.throwIf();
					buffer.clear();
				}
			}
			catch (final Exception e) {
				// stop pumping on any failure
				return;
			}
			finally {
				try {
					// The sink and the HTTP reader are closed on every exit, normal or failed.
					this.pipe.sink().close();
					reader.close();
				}
				catch (final Exception ignored) {
				}
			}
		}
	}
	
	final class RangeReadChannel
	implements ReadableByteChannel {
		private final TbLog log = TbLog.from(this);
		private final HttpRangeChannel http = new HttpRangeChannel(HttpDcfInputSource.this.createClient());
		private final long end;
		private long position;
		
		RangeReadChannel(final DcfStreamPlan.ByteRange range) {
			this.position = range.start;
			// The end is made exclusive, so the range needs a non-null end, which buildRange
			// always supplies.
			this.end = range.end + 1L;
		}
		
		@Override
		public void close() throws IOException {
			this.http.close();
		}
		
		@Override
		public boolean isOpen() {
			return this.http.isOpen();
		}
		
		@Override
		public int read(final ByteBuffer dest) throws IOException {
			if (dest.remaining() <= 0) {
				return 0;
			}
			// len is what this call must deliver: the buffer's free space, capped by the bytes
			// left before end.
			final int len = (int) Math.min(dest.remaining(), this.end - this.position);
			
			if (len <= 0) {
				return -1;
			}
			
			final int destPos = dest.position();
			// Each retry restores the buffer position, so bytes from a partly filled attempt are
			// overwritten.
			for (int retry = 0; ; dest.position(destPos), ++retry) {
				try {
					final int size = this.http.download(dest, HttpDcfInputSource.this.uri, this.position, this.end);
					// a short read is retried like a failure
					if (len == size) {
						this.position += len;
						HttpDcfInputSource.this.reminder.transferred += len;
						return len;
					}
				}
				catch (final SneakyInterruptedIoException e) {
					// Interruption is passed on; every other failure falls through to a retry.
					throw e;
				}
				catch (final IOException e) {
				}
				catch (final Exception e) {
				}
				
				HttpDcfInputSource.this.reminder.reset();
				if (TbConnectivityManager.isConnected(HttpDcfInputSource.this.context)) {
					// the delay grows with each retry, up to one second
					final int idleDelay = Math.max(0, 20 - retry);
					// Retry 0 waits 1000/1024 ms, which truncates to 0; retry 10 waits about 31
					// ms; from retry 20 on, 1000 ms.
					final double sleepMsec = 1.E3 / Math.pow(1.41421356, idleDelay);
					SneakyInterruptedIoException.sleepOrThrow((int) sleepMsec);
				}
				else {
					// While offline it polls once a second, resetting the reminder each time so
					// isNetworkError stays true.
					do {
						HttpDcfInputSource.this.reminder.reset();
						SneakyInterruptedIoException.sleepOrThrow(1000L);
					}
					while (!TbConnectivityManager.isConnected(HttpDcfInputSource.this.context));
				}
			}
		}
	}
	
	/**
	 * Entity that can be written only once: getContent is unsupported and isStreaming turns false
	 * after writeTo. Its length is the plan's plaintext length, so a source that ends early leaves
	 * the body shorter than declared.
	 */
	final class DcfHttpEntity
	extends AbstractHttpEntity {
		private final byte[] encryptedKey;
		private final DcfStreamPlan plan;
		private boolean consumed = false;
		
		DcfHttpEntity(final byte[] encryptedKey, final DcfStreamPlan.ByteRange range) {
			this.encryptedKey = encryptedKey;
			this.plan = DcfStreamPlan.create(HttpDcfInputSource.this.header, range);
			this.setContentType(HttpDcfInputSource.this.header.type);
		}
		
		@Override
		public boolean isRepeatable() {
			return false;
		}
		
		@Override
		public long getContentLength() {
			return this.plan.remainingLength();
		}
		
		@Override
		public InputStream getContent() throws IOException, IllegalStateException {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public void writeTo(final OutputStream os) throws IOException {
			final PumpChannel ch = new PumpChannel(this.plan.buildRange());
			try {
				this.plan.decryptTo(TbChannels.newChannel(os), ch, this.encryptedKey);
				// Only a completed write clears the failure time, so isNetworkError returns false
				// afterwards.
				HttpDcfInputSource.this.reminder.lastActivity = 0L;
			}
			catch (final IOException e) {
				throw e;
			}
			finally {
				try {
					// Closing the pump also stops its thread when decryption ends early or fails.
					ch.close();
				}
				catch (final Exception ignored) {
				}
				this.consumed = true;
			}
		}
		
		@Override
		public boolean isStreaming() {
			return ! this.consumed;
		}
		
		@Override
		public void consumeContent() throws IOException, UnsupportedOperationException {
			super.consumeContent();
		}
	}
}
